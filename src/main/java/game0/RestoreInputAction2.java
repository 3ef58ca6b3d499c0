/*
 * Routes key input back to the shared input dialog, GameCanvas.fromInput.
 */
package game0;

final class RestoreInputAction2 implements Action {
    @Override
    public final void run() {
        GameCanvas.inputSystem = GameCanvas.fromInput;
    }
}
