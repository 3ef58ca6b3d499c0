package game0;

/**
 * OK key of GameCanvas.showOkDialog: closes the dialog, then runs the caller's action (which may
 * open the next dialog).
 */
final class CallbackAction implements Action {
    private final Action action;

    CallbackAction(Action action) {
        this.action = action;
    }

    @Override
    public final void run() {
        GameCanvas.clean();
        if (this.action != null) {
            this.action.run();
        }
    }
}
