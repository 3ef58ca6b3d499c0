/*
 * Sends the typed text as an integer with code 0, then cleans the canvas. Empty or null text does
 * nothing.
 */
package game0;

final class SubmitNumberAction2 implements Action {
   public final void run() {
      if (GameCanvas.fromInput.list.getText() != null && !GameCanvas.fromInput.list.getText().equals("")) {
         ChatManager.getInstance().sendNumber((byte)0, Integer.parseInt(GameCanvas.fromInput.list.getText()));
         GameCanvas.clean();
      }

   }
}
