/*
 * Flips Actor2.showTrajectory, then saves the settings right away.
 */
package game;

final class CoinMenu implements Action {
   @Override
   public final void run() {
      Actor2.showTrajectory = !Actor2.showTrajectory;
      Actor2.saveSettings();
   }
}
