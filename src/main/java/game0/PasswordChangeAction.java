/*
 * Compares a second password entry with the first and sends credentials only when they match. The
 * typed text goes into fields[2]; a match sends fields[0] and fields[1] and shows a waiting
 * dialog.
 */
package game0;

final class PasswordChangeAction implements Action {
   private final String[] fields;

   PasswordChangeAction(String[] fields) {
      this.fields = fields;
   }

   @Override
   public final void run() {
      if (GameCanvas.fromInput.list.getText().equals("")) {
         // Empty input shows an OK dialog and leaves every field unchanged.
         GameCanvas.showOkDialog(Strings.emptyInputMessage(), new InfoScreen());
      } else {
         this.fields[2] = GameCanvas.fromInput.list.getText();
         if (this.fields[2].equals(this.fields[1])) {
            ChatManager.getInstance().sendCredentials(this.fields[0], this.fields[1]);
            GameCanvas.clean();
            GameCanvas.sendDialog(Strings.waitMessage());
         } else {
            GameCanvas.sendDialog(Strings.mismatchMessage());
         }

      }
   }
}
