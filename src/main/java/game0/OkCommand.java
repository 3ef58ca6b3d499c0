package game0;

/**
 * OK of the craft-failure message (-18 with status 0): closes it.
 */
final class OkCommand implements Action {
    @Override
    public final void run() {
        GameCanvas.clean();
    }
}
