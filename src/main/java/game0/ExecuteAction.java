/*
 * Sends one purchase request for each unit of the screen's quantity. Each request carries
 * chosenAction and the id of the currently selected level, so 3 units means three identical
 * requests.
 */
package game0;

class ExecuteAction implements Action {
   final LevelSelectScreen owner;
   private LevelSelectScreen screen;

   public ExecuteAction(LevelSelectScreen owner, LevelSelectScreen screen) {
      this.owner = owner;
      this.screen = screen;
   }

   @Override
   public void run() {
      for(int i = 0; i < this.screen.quantity; ++i) {
         ChatManager.getInstance().sendPurchase((byte)1, (byte)this.screen.chosenAction, this.screen.currentLevel().id);
      }

   }
}
