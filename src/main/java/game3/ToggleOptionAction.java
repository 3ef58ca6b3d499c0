/*
 * Flips Unit.vibrationEnabled, then calls Unit.saveSettings.
 */
package game3;

final class ToggleOptionAction implements Action {

   @Override
   public final void run() {
      Unit.vibrationEnabled = !Unit.vibrationEnabled;
      Unit.saveSettings();
   }
}
