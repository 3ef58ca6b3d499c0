/*
 * Opens the input form with its prompt and two actions, then makes it the active input system.
 */
package game0;

final class InitInputAction implements Action{
	@Override
	public final void run(){
    	GameCanvas.fromInput.open(Strings.inputPrompt(), new DefaultInputAction(), new ClearScreenAction(), 3);
		GameCanvas.inputSystem = GameCanvas.fromInput;
	}
}
