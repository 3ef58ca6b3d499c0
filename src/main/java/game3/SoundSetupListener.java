/*
 * Finishes the sound setup step. It sets the screen to state 2 and ready, and starts playback when
 * the chosen volume is above zero. It then saves both the volume and the cfgDone flag. Finally it
 * replaces the screen's command with a continue action, clears the active panel and goes back.
 */
package game3;

final class SoundSetupListener implements Action {
   final OpenMenuAction openAction;

   SoundSetupListener(OpenMenuAction openAction) {
      this.openAction = openAction;
   }

   @Override
   final public void run() {
      this.openAction.screen.state = 2;
      this.openAction.screen.ready = true;
      // At volume 0 no sound is loaded or played, but the volume is still applied and saved.
      if (LoginScreen.soundVolume > 0) {
         TerrainMidlet.loadSound();
         TerrainMidlet.updateVolume(LoginScreen.soundVolume);
         TerrainMidlet.playSound();
      }

      SoundManager.setVolume(LoginScreen.soundVolume);
      GameUtil.saveByte("sound", LoginScreen.soundVolume);
      GameUtil.saveByte("cfgDone", 1);
      this.openAction.screen.commandItem = new MenuItem(Strings.continueLabel(), new SoundSetupContinueAction(this));
      this.openAction.screen.activePanel = null;
      BaseScreen.goBack();
   }
}
