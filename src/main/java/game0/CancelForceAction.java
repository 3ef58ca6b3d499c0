package game0;

/**
 * Cancel of the second power input ("L\u1ef1c b\u1eafn 2"): the first power stays set, the box closes.
 */
final class CancelForceAction implements Action {
    @Override
    public final void run() {
        GameCanvas.clean();
    }
}
