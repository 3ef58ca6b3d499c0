/*
 * Action whose only effect is to call GameCanvas.clean.
 */
package game3;

final class ClearScreenAction2 implements Action {
    ClearScreenAction2() {
    }

    @Override
    public final void run() {
        GameCanvas.clean();
    }
}
