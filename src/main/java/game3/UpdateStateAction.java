/*
 * Drives the bet screen's confirm step in two phases. Before betting, item types 36 and 37 get a
 * yes/no prompt, and an unlocked item puts the screen into betting with betCode 99. During
 * betting, the selected item's primary and secondary values pick the bet: both set gives a
 * two-choice popup, a single one places that bet with first argument 0 or 1, and neither does
 * nothing.
 */
package game3;

import java.util.Vector;

final class UpdateStateAction implements Action {

   final BetScreen screen;


   UpdateStateAction(BetScreen screen) {
      this.screen = screen;
   }

   @Override
   public final void run() {
      if(!this.screen.betting && (BetScreen.selectedItem().itemType == 36 || BetScreen.selectedItem().itemType == 37)) {
         GameCanvas.showYesNo(Strings.confirmItemText(), new ConfirmItemAction(this), new CancelItemAction(this));
      }

      // This still runs after the prompt above, so an unlocked type 36 or 37 item both prompts and
      // enters betting in the same call.
      if(!this.screen.betting) {
         if(!this.screen.betting && !BetScreen.selectedItem().locked) {
            this.screen.betting = true;
            BetScreen.betCode = 99;
         }
      } else if(BetScreen.selectedItem().primary != -1 && BetScreen.selectedItem().secondary != -1) {
         Vector items = new Vector();
         items.addElement(new MenuItem(Strings.primaryBetLabel(), new PrimaryBetAction(this)));
         items.addElement(new MenuItem(Strings.secondaryBetLabel(), new SecondaryBetAction(this)));
         GameCanvas.popupMenu.showItems(items, 2);
      } else if(BetScreen.selectedItem().primary != -1) {
         this.screen.bet((byte)0, BetScreen.selectedItem().itemType, BetScreen.betCode);
      } else if(BetScreen.selectedItem().secondary != -1) {
         this.screen.bet((byte)1, BetScreen.selectedItem().itemType, BetScreen.betCode);
      }

   }
}
