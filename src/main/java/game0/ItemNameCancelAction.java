package game0;

/**
 * Cancel of the message input for a listed player: closes the input box.
 */
final class ItemNameCancelAction implements Action {
    @Override
    public final void run() {
        GameCanvas.clean();
    }
}
