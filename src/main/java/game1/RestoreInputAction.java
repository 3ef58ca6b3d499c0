/*
 * Routes input back to the shared text input object.
 */
package game1;

final class RestoreInputAction implements Action {
    @Override
    public final void run() {
        GameCanvas.inputSystem = GameCanvas.fromInput;
    }
}
