package game2;

/*
 * InitInputAction -- Runnable that opens the input dialog with the
 * input prompt text and its two actions, then activates the fromInput
 * InputSystem.
 */
final class InitInputAction implements Action
{

    @Override
	public final void run() {
    	GameCanvas.fromInput.showInput(Strings.inputPromptText(), new InputSubmitAction(), new InputCancelAction(), 3);
        // Input is routed to the dialog only after showInput has set it up.
        GameCanvas.inputSystem = GameCanvas.fromInput;
    }
}
