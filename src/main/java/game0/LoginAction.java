/*
 * Checks the login form and moves the login screen on. The username is lower-cased and trimmed,
 * while the password is used as typed. An empty value in either shows a dialog and stops. If map
 * titles are not loaded yet, a startup loader thread starts and the server index is reset.
 * Otherwise the screen goes to state 3 with its saved server index and select, quit and cancel
 * commands.
 */
package game0;

final class LoginAction implements Action {
   final LoginScreen screen;

   LoginAction(LoginScreen screen) {
      this.screen = screen;
   }

   public final void run() {
      try {
         String username = this.screen.leftPanel.getText().toLowerCase().trim();
         String password = this.screen.rightPanel.getText();
         if (username.equals("")) {
            GameCanvas.sendDialog(Strings.emptyUsernameText());
            return;
         }

         if (password.equals("")) {
            GameCanvas.dialogSystem.setMessage(Strings.emptyPasswordText(), null, new MenuItem2("OK", new ResetStateAction(this)), null);
            GameCanvas.inputSystem = GameCanvas.dialogSystem;
            return;
         }

         if (PathWalker.mapTitles == null || PathWalker.mapTitles.length == 0) {
            (new Thread(new StartupLoader(this))).start();
            this.screen.serverIndex = 0;
            return;
         }

         this.screen.state = 3;
         // A negative stored value falls back to server index 0.
         if ((this.screen.serverIndex = GameUtil.loadFirstByte("mcntn_data")) < 0) {
            this.screen.serverIndex = 0;
         }

         this.screen.leftCommand = new MenuItem2(Strings.selectLabel(), new DataSaveAction(this));
         this.screen.centerCommand = new MenuItem2(Strings.quitLabel(), new QuitAction());
         this.screen.rightCommand = new MenuItem2(Strings.cancelLabel(), new CancelAction(this));
      } catch (Exception e) {
         e.printStackTrace();
      }

   }
}
