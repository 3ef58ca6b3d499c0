/*
 * Action that only clears the canvas through GameCanvas.clean when run.
 */
package game0;

final class ClearScreenAction implements Action {
    @Override
    public final void run() {
        GameCanvas.clean();
    }
}
