/*
 * Moves focus on the login screen from the username field to the password field.
 */
package game4;

final class EnterGameAction implements Callback {
   private LoginAction loginAction;

   EnterGameAction(LoginAction loginAction) {
      this.loginAction = loginAction;
   }

   @Override
   public final void run() {
      GameCanvas.clean();
      LoginScreen loginScreen;
      (loginScreen = this.loginAction.screen).focusIndex = 1;
      loginScreen.usernameField.focused = false;
      TextInput passwordInput;
      (passwordInput = loginScreen.passwordField).focused = true;
      loginScreen.rightItem = passwordInput.softKeyItem;
   }
}
