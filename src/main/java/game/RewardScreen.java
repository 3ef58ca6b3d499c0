/*
 * Shows the reward message, with a CloseDialogAction attached, when run.
 */
package game;

final class RewardScreen implements Action {
   @Override
   public final void run() {
      GameCanvas.showMessage(Strings.rewardText(), new CloseDialogAction());
   }
}
