/*
 * Validates the login form and picks the next step. The username is lowercased and trimmed, and an
 * empty username or password gets its own dialog. With no Notice labels the login starts on a new
 * thread at once; otherwise the screen moves to state 3 for choosing a server, restoring the saved
 * index from the "mcntn_data" record and installing select, menu and server commands.
 */
package game3;

final class SubmitLoginAction implements Action {

   final LoginScreen screen;


   SubmitLoginAction(LoginScreen screen) {
      this.screen = screen;
   }

   @Override
   public final void run() {
      try {
         String username = this.screen.loginPanel.getText().toLowerCase().trim();
         // The password is taken as typed, with no trimming or lowercasing.
         String password = this.screen.passwordPanel.getText();
         if(username.equals("")) {
            GameCanvas.sendDialog(Strings.emptyUsernameText());
         } else if(password.equals("")) {
            GameCanvas.alertDialog.showAlert(Strings.emptyPasswordText(), null, new MenuItem("OK", new PasswordAlertAction(this)), null);
            GameCanvas.inputSystem = GameCanvas.alertDialog;
         } else if(Notice.labels == null || Notice.labels.length == 0) {
            (new Thread(new LoginRunnable(this))).start();
            this.screen.selectedServer = 0;
         } else {
            this.screen.state = 3;
            this.screen.selectedServer = GameUtil.loadFirstByte("mcntn_data");
            // A negative value from the loader falls back to server 0.
            if(this.screen.selectedServer < 0) {
               this.screen.selectedServer = 0;
            }

            this.screen.leftItem = new MenuItem(Strings.selectLabel(), new SelectServerAction(this));
            this.screen.centerItem = new MenuItem(Strings.menuLabel(), new ShowMainMenuAction());
            this.screen.rightItem = new MenuItem(Strings.serverMenuLabel(), new ServerMenuAction(this));
         }
      } catch (Exception e) {
         e.printStackTrace();
      }

   }
}
