/*
 * Action whose run only calls GameCanvas.clean(), with no other effect.
 */
package game;

final class ClearInputAction implements Action {

    @Override
    public final void run() {
        GameCanvas.clean();
    }
}
