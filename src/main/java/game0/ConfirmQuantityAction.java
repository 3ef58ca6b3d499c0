/*
 * Turns the typed quantity into a purchase count of at least 1, then asks a yes/no question naming
 * the count and level. Answering yes runs ExecuteAction with the same two screens.
 */
package game0;

class ConfirmQuantityAction implements Action {
   final LevelSelectScreen owner;
   private LevelSelectScreen screen;

   public ConfirmQuantityAction(LevelSelectScreen owner, LevelSelectScreen screen) {
      this.owner = owner;
      this.screen = screen;
   }

   @Override
   public void run() {
      try {
         // Empty or non-numeric text throws here, and the catch sets quantity to 1, so quantity is
         // at least 1 either way.
         int amount = Integer.parseInt(GameCanvas.fromInput.list.getText());
         if (amount < 1) {
            amount = 1;
         }

         this.screen.quantity = amount;
      } catch (Exception e) {
         this.screen.quantity = 1;
      }

      GameCanvas.clean();
      GameCanvas.sendYesNo(Strings.confirmPrefix() + " " + this.screen.quantity + " " + this.screen.currentLevel().name + "?", new ExecuteAction(this.owner, this.screen));
   }
}
