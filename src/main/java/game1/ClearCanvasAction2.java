/*
 * Action whose only effect is clearing the game canvas through clean.
 */
package game1;

final class ClearCanvasAction2 implements Action {
    ClearCanvasAction2() {
    }

    @Override
    public final void run() {
        GameCanvas.clean();
    }
}
