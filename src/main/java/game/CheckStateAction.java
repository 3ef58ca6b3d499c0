/*
 * Handles a pick on the city screen. Outside edit mode it shows a buy confirmation for items of
 * level 36 or 37, and it enters edit mode for an item that is not owned. In edit mode it shows a
 * sell or cancel menu when both slots are set. Otherwise it buys into whichever single slot is
 * set.
 */
package game;

import java.util.Vector;

final class CheckStateAction implements Action {
   final CityScreen state;

   CheckStateAction(CityScreen state) {
      this.state = state;
   }

   @Override
   public final void run() {
      if (!this.state.editing && (CityScreen.selectedItem().level == 36 || CityScreen.selectedItem().level == 37)) {
         GameCanvas.showConfirm(Strings.confirmText(), new ConfirmBuyAction(this), new CancelBuyAction(this));
      }

      Vector menu;
      if (this.state.editing) {
         // Having both slots set takes priority, so the user picks sell or cancel and no buy
         // happens.
         if (CityScreen.selectedItem().firstSlot != -1 && CityScreen.selectedItem().secondSlot != -1) {
            menu = new Vector();
            menu.addElement(new MenuItem(Strings.sellText(), new SellAction(this)));
            menu.addElement(new MenuItem(Strings.cancelText(), new CancelSellAction(this)));
            GameCanvas.popupMenu.show(menu, 2);
            return;
         }

         if (CityScreen.selectedItem().firstSlot != -1) {
            // Slot index 0 is used for the first slot and 1 for the second, and the shared
            // CityScreen.gold value is passed along with the item level.
            this.state.buyItem((byte)0, CityScreen.selectedItem().level, CityScreen.gold);
            return;
         }

         if (CityScreen.selectedItem().secondSlot != -1) {
            this.state.buyItem((byte)1, CityScreen.selectedItem().level, CityScreen.gold);
            return;
         }
      } else if (!this.state.editing && !CityScreen.selectedItem().owned) {
         this.state.editing = true;
         // Entering edit mode also sets the shared gold value to 99, and the buyItem calls in
         // later runs pass that value on.
         CityScreen.gold = 99;
         return;
      }

   }
}
