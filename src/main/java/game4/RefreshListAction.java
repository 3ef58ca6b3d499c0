/*
 * Confirms the pending gameplay action, then runs the canvas clean-up.
 */
package game4;

final class RefreshListAction implements Callback {
    @Override
    public final void run() {
         GameplayScreen.confirmAction();
         GameCanvas.clean();
    }
}
