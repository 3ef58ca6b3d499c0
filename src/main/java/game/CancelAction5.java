/*
 * Resets the timer of the panel's parent, then cleans up the game canvas.
 */
package game;

final class CancelAction5 implements Action {
   private PanelScreen panel;

   CancelAction5(PanelScreen _panel) {
      this.panel = _panel;
   }

   @Override
   public final void run() {
      this.panel.parent.resetTimer();
      GameCanvas.clean();
   }
}
