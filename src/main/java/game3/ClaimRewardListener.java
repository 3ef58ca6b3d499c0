/*
 * Claims the reward for the current uid while the level list is active, showing a wait dialog and
 * unpausing that list; otherwise it only reshows the main menu.
 */
package game3;

final class ClaimRewardListener implements Action {
   @Override
   final public void run() {
      if (LevelListScreen.active) {
         GameCanvas.sendDialog(Strings.pleaseWait());
         GameClient.getInstance().claimReward(TerrainMidlet.myInfo.uid);
         LevelListScreen.paused = false;
      } else {
         MenuScreen2.instance.onShow();
      }

   }
}
