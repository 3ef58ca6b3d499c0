/*
 * Action that only cleans the game canvas.
 */
package game1;

final class ClearScreenAction implements Action {
    @Override
    public final void run() {
        GameCanvas.clean();
    }
}
