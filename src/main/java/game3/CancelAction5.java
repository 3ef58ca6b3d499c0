/*
 * Dismisses the given PanelScreen's panel, then clears the canvas, in that order.
 */
package game3;

final class CancelAction5 implements Action {

   private PanelScreen screen;


   CancelAction5(PanelScreen screen) {
      this.screen = screen;
   }

   @Override
   public final void run() {
      this.screen.panel.dismiss();
      GameCanvas.clean();
   }
}
