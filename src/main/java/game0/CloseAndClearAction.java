/*
 * Marks the held GameScreen2 busy before clearing the canvas, in that order.
 */
package game0;

final class CloseAndClearAction implements Action {
    private GameScreen2 screen;

    CloseAndClearAction(GameScreen2 screen) {
        this.screen = screen;
    }

    @Override
    public final void run() {
        this.screen.setBusy();
        GameCanvas.clean();
    }
}
