/*
 * Action whose run only calls GameCanvas.clean() and does nothing else.
 */
package game;

final class ClearCanvasAction implements Action {

    @Override
    public final void run() {
        GameCanvas.clean();
    }
}
