/*
 * Makes the shared fromInput the active GameCanvas input system again.
 */
package game;

final class RestoreInputAction implements Action {

    @Override
    public final void run() {
         GameCanvas.inputSystem = GameCanvas.fromInput;
    }
}
