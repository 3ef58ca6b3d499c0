/*
 * When the input field is not empty, sends its integer value with type 0 to the controller, then
 * cleans up the canvas.
 */
package game;

final class SubmitNumberAction2 implements Action {
   @Override
   public final void run() {
      if (GameCanvas.fromInput.textField.getText() != null && !GameCanvas.fromInput.textField.getText().equals("")) {
         GameController.getController().sendAmount((byte)0, Integer.parseInt(GameCanvas.fromInput.textField.getText()));
         GameCanvas.clean();
      }

   }
}
