/*
 * Makes the shared input dialog the active input system without changing its content.
 */
package game3;

final class ShowInputAction implements Action {
    @Override
    public final void run() {
        GameCanvas.inputSystem = GameCanvas.fromInput;
    }
}
