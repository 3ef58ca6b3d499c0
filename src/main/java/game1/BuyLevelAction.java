/*
 * Buys the selected slot when the player can afford its listed price, otherwise shows a
 * not-enough-money dialog.
 */
package game1;

final class BuyLevelAction implements Action {
   @Override
   public final void run() {
      if(TerrainMidlet.myInfo.money >= SlotScreen.slotPrices[SlotScreen.selected]) {
         GameController controller = GameController.getInstance();
         // The slot index sent is relative to visibleCount: selected 5 with visibleCount 3 buys
         // slot 2.
         byte slot = (byte)(SlotScreen.selected - SlotScreen.visibleCount);
         controller.buySlot(slot, (byte)0);
         GameCanvas.sendNotice(Strings.buyDoneMessage());
      } else {
         GameCanvas.sendDialog(Strings.notEnoughMoneyMessage());
      }
   }
}
