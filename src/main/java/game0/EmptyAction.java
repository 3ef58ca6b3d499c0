package game0;

/**
 * Cancel of the second gift-card field: closes the input box.
 */
final class EmptyAction implements Action {
    @Override
    public final void run() {
        GameCanvas.clean();
    }
}
