/*
 * Flips Unit.soundEnabled, then calls Unit.saveSettings.
 */
package game3;

final class ToggleOptionTwoAction implements Action {

   @Override
   public final void run() {
      Unit.soundEnabled = !Unit.soundEnabled;
      Unit.saveSettings();
   }
}
