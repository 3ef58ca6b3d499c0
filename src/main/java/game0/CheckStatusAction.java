package game0;

import java.util.Vector;

final class CheckStatusAction implements Action {
   final ShopScreen2 screen;

   CheckStatusAction(ShopScreen2 screen) {
      this.screen = screen;
   }

   public final void run() {
      if (!this.screen.selecting && (ShopScreen2.selectedItem().id == 36 || ShopScreen2.selectedItem().id == 37)) {
         GameCanvas.showConfirm(Strings.confirmUseText(), new ConfirmAction(this), new CancelConfirmAction(this));
      }

      int itemId;
      if (!this.screen.selecting) {
         if (!this.screen.selecting) {
            if (!ShopScreen2.selectedItem().type) {
               this.screen.selecting = true;
               ShopScreen2.pendingQuantity = 99;
            }

            return;
         }
      } else {
         if (ShopScreen2.selectedItem().partB != -1 && ShopScreen2.selectedItem().partC != -1) {
            Vector items;
            (items = new Vector()).addElement(new MenuItem2(Strings.editLabel(), new EditAction(this)));
            items.addElement(new MenuItem2(Strings.cancelEditLabel(), new CancelEditAction(this)));
            GameCanvas.render.showMenu(items, 2);
            return;
         }

         if (ShopScreen2.selectedItem().partB != -1) {
            itemId = ShopScreen2.selectedItem().id;
            int quantity = ShopScreen2.pendingQuantity;
            this.screen.buyItem((byte)0, itemId, quantity);
            return;
         }

         if (ShopScreen2.selectedItem().partC != -1) {
            this.screen.buyItem((byte)1, ShopScreen2.selectedItem().id, ShopScreen2.pendingQuantity);
            return;
         }
      }

   }
}
