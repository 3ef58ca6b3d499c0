package game0;

/**
 * No of a room invitation (78): closes the question; nothing is sent.
 */
final class DeclineCommand implements Action {
    @Override
    public final void run() {
        GameCanvas.clean();
    }
}
