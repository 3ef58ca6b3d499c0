package game0;

/**
 * Dismiss key of the server invitation dialog: closes it without following the link.
 */
final class DismissAction implements Action {
    @Override
    public final void run() {
        GameCanvas.clean();
    }
}
