/*
 * Flips the Actor2.showHp flag, then saves the settings right away.
 */
package game;

final class HpMenu implements Action {
   @Override
   public final void run() {
      Actor2.showHp = !Actor2.showHp;
      Actor2.saveSettings();
   }
}
