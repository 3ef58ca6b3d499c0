/*
 * Handles the first text entry. Empty text shows a message and then restores the input; otherwise
 * the text goes into args1[1] and a second input opens with args2[2], confirmed by
 * PasswordConfirmAction.
 */
package game1;

final class InputSubmitAction implements Action {
   final SubmitAction owner;
   private final String[] args1;
   private final String[] args2;

   InputSubmitAction(SubmitAction c, String[] args1, String[] args2) {
      this.owner = c;
      this.args1 = args1;
      this.args2 = args2;
   }

   @Override
   public final void run() {
      if (GameCanvas.fromInput.textField.getText().equals("")) {
         GameCanvas.showMessage(Strings.emptyInputMessage(), new RestoreInputAction());
      } else {
         this.args1[1] = GameCanvas.fromInput.textField.getText();
         GameCanvas.fromInput.open(this.args2[2], new PasswordConfirmAction(this.args1), new InputBackAction(this), 2);
      }

   }
}
