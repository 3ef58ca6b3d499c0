/*
 * Parses the input text as an int and sends it with code 0, then clears the canvas; null or empty
 * text does nothing. Non-numeric text makes parseInt throw out of run.
 */
package game3;

final class SendNumberAction2 implements Action {

   @Override
   public final void run() {
      if(GameCanvas.fromInput.textField.getText() != null && !GameCanvas.fromInput.textField.getText().equals("")) {
         GameClient.getInstance().sendNumber((byte)0, Integer.parseInt(GameCanvas.fromInput.textField.getText()));
         GameCanvas.clean();
      }

   }
}
