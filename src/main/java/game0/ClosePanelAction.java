/*
 * Resets the view of the owner held by the given input command, then cleans the canvas.
 */
package game0;

final class ClosePanelAction implements Action {
   private ConfirmInputCommand screen;

   ClosePanelAction(ConfirmInputCommand screen) {
      this.screen = screen;
   }

   public final void run() {
      this.screen.owner.resetView();
      GameCanvas.clean();
   }
}
