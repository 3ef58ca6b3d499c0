package game0;

/**
 * Cancel of a text input (gift code, room bet): closes the input box.
 */
final class CancelInputAction implements Action {
    @Override
    public final void run() {
        GameCanvas.clean();
    }
}
