/*
 * Flips whether aim is shown and saves the settings straight away.
 */
package game0;

final class ToggleFlagAction2 implements Action {
   public final void run() {
      Actor2.showAim = !Actor2.showAim;
      Actor2.saveSettings();
   }
}
