/*
 * Handles the confirm key on the shop screen in two phases. The first press switches the screen
 * into selecting and sets the amount to 99, unless the item is wild. The next press buys that
 * amount. An item with a price in both currencies opens a two-entry menu instead of buying.
 * Otherwise the currency whose price is not -1 is used, passing 0 for money and 1 for gold.
 */
package game0;

import java.util.Vector;

final class CheckStatusAction implements Action {
   final ShopScreen2 screen;

   CheckStatusAction(ShopScreen2 screen) {
      this.screen = screen;
   }

   public final void run() {
      // Item types 36 and 37 raise a yes/no dialog first. Nothing returns here, so the selecting
      // step below still runs on the same press.
      if (!this.screen.selecting && (ShopScreen2.selectedItem().type == 36 || ShopScreen2.selectedItem().type == 37)) {
         GameCanvas.showChoiceDialog(Strings.confirmUseText(), new CleanScreenAction(), new CancelConfirmAction(this));
      }

      if (!this.screen.selecting) {
         if (!this.screen.selecting) {
            if (!ShopScreen2.selectedItem().isWild) {
               this.screen.selecting = true;
               ShopScreen2.amount = 99;
            }

            return;
         }
      } else {
         // A price of -1 marks a currency the item cannot be bought with.
         if (ShopScreen2.selectedItem().priceMoney != -1 && ShopScreen2.selectedItem().priceGold != -1) {
            Vector items;
            (items = new Vector()).addElement(new MenuItem2(Strings.editLabel(), new EditAction(this)));
            items.addElement(new MenuItem2(Strings.cancelEditLabel(), new CancelEditAction(this)));
            GameCanvas.scrollList.open(items, 2);
            return;
         }

         if (ShopScreen2.selectedItem().priceMoney != -1) {
            this.screen.buyItem((byte)0, ShopScreen2.selectedItem().type, ShopScreen2.amount);
            return;
         }

         if (ShopScreen2.selectedItem().priceGold != -1) {
            this.screen.buyItem((byte)1, ShopScreen2.selectedItem().type, ShopScreen2.amount);
            return;
         }
      }

   }
}
