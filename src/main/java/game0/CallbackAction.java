package game0;

/**
 * OK key of GameCanvas.showOkDialog: closes the dialog, forgets the keys, then runs the caller's
 * action (which may open the next dialog).
 */
final class CallbackAction implements Action {
    private final Action action;

    CallbackAction(Action action) {
        this.action = action;
    }

    @Override
    public final void run() {
        GameCanvas.clean();
        // The key that pressed OK is spent: still held, the screen would take it (a shot in battle).
        BaseScreen.resetKeys();
        if (this.action != null) {
            this.action.run();
        }
    }
}
