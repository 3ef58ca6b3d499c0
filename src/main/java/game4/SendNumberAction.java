/*
 * Sends the number typed in the input dialog with code 1, then closes the dialog. Empty or null
 * text is ignored.
 */
package game4;

final class SendNumberAction implements Callback {
   @Override
   public void run() {
      if (GameCanvas.fromInput.textField.getText() != null && !GameCanvas.fromInput.textField.getText().equals("")) {
         // Integer.parseInt throws on text that is not numeric, and nothing here catches it.
         Network.getInstance().sendNumber((byte)1, Integer.parseInt(GameCanvas.fromInput.textField.getText()));
         GameCanvas.clean();
      }
   }
}
