/*
 * Saves GameplayScreen.mode under the key "graphic" and resets the room state unless mode is 2. It
 * then sets the login screen to state 1 and ready, drops its active menu, and installs resume and
 * exit items.
 */
package game3;

final class OpenMenuAction implements Action {
   final LoginScreen screen;

   OpenMenuAction(LoginScreen screen) {
      this.screen = screen;
   }

   @Override
   public final void run() {
      GameUtil.saveByte("graphic", GameplayScreen.mode);
      if (GameplayScreen.mode != 2) {
         GameplayScreen.roomState.reset();
      }
      LoginScreen target = this.screen;
      target.state = 1;
      target.ready = true;
      this.screen.activeMenu = null;
      this.screen.primaryItem = new MenuItem(Strings.resumeLabel(), new BackAction2(this));
      this.screen.secondaryItem = new MenuItem(Strings.exitLabel(), new ConfigDoneCommand(this));
   }
}
