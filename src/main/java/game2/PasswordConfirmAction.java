/*
 * Confirms a repeated entry: the new text goes into values[2] and must equal values[1] before
 * values[0] and values[1] are sent as credentials, while empty input or a mismatch only shows a
 * dialog.
 */
package game2;

final class PasswordConfirmAction implements Action {
   private final String[] values;

   PasswordConfirmAction(String[] values) {
      this.values = values;
   }

   @Override
   public final void run() {
      if (GameCanvas.fromInput.textField.getText().equals("")) {
         GameCanvas.showDialog(Strings.emptyInputText(), new EmptyInputAction());
      } else {
         this.values[2] = GameCanvas.fromInput.textField.getText();
         if (this.values[2].equals(this.values[1])) {
            GameClient client = GameClient.getInstance();
            String[] credentials = this.values;
            client.sendCredentials(credentials[0], credentials[1]);
            // Clears the canvas after sending, then shows the waiting text.
            GameCanvas.clean();
            GameCanvas.sendDialog(Strings.waitingText());
         } else {
            GameCanvas.sendDialog(Strings.mismatchText());
         }
      }
   }
}
