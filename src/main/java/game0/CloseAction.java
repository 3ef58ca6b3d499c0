package game0;

/**
 * Cancel key of the update-download dialog: closes it and stays in the game.
 */
final class CloseAction implements Action {
    @Override
    public final void run() {
        GameCanvas.clean();
    }
}
