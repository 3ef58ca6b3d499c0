/*
 * Flips whether HP is shown, then saves the settings straight away.
 */
package game0;

final class ToggleOtherFlagAction implements Action {
   public final void run() {
      Actor2.showHp = !Actor2.showHp;
      Actor2.saveSettings();
   }
}
