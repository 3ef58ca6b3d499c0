package game0;

/**
 * Cancel of the first password-change prompt: closes the form and reopens the menu.
 */
final class CancelInputCommand implements Action {
    private final MainMenu owner;

    CancelInputCommand(MainMenu owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        GameCanvas.clean();
        // The menu stayed shut (busy) while the form was open; this reopens it.
        this.owner.resetView();
    }
}
