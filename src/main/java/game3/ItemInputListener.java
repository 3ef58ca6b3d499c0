/*
 * Opens the shared text-input dialog for a transfer to the player selected in an ItemListScreen,
 * with that player's name in the prompt. Nothing happens when no valid row is selected, and a
 * cooldown message is shown while GameCanvas.actionCooldown is positive. The OK action keeps this
 * listener so that it can reach the screen.
 */
package game3;

final class ItemInputListener implements Action {
   final ItemListScreen screen;

   ItemInputListener(ItemListScreen screen) {
      this.screen = screen;
   }

   @Override
   final public void run() {
      if (this.screen.selectedIndex >= 0 && this.screen.selectedIndex < this.screen.items.size()) {
         if (GameCanvas.actionCooldown > 0) {
            GameCanvas.sendDialog(Strings.cooldownMessage());
            return;
         }

         PlayerInfo targetEntry = (PlayerInfo)this.screen.items.elementAt(this.screen.selectedIndex);
         GameCanvas.fromInput.setup(Strings.transferPrompt() + targetEntry.name + ":", new ItemInputOkAction(this), new ItemInputCancelAction(), 0);
         GameCanvas.inputSystem = GameCanvas.fromInput;
      }

   }
}
