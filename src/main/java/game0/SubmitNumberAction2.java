package game0;

final class SubmitNumberAction2 implements Action {
   public final void run() {
      if (GameCanvas.fromInput.textField.getText() != null && !GameCanvas.fromInput.textField.getText().equals("")) {
         ChatManager.getInstance().sendNumber((byte)0, Integer.parseInt(GameCanvas.fromInput.textField.getText()));
         GameCanvas.clean();
      }

   }
}
