package game0;

/**
 * Cancel of the last password-change prompt: closes the form and reopens the menu.
 */
final class InputCancelAction implements Action {
    private final InputSubmitAction owner;

    InputCancelAction(InputSubmitAction owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        GameCanvas.clean();
        this.owner.owner.owner.resetView();
    }
}
