/*
 * Builds the option menu for an item list screen and opens it in the scroll list. In mode 2, the
 * open entry, plus cancel when the parent is the battle lobby, appears only when a valid row is
 * selected. Confirm always appears, and the lobby also gets an invite-by-name entry. Other modes
 * offer back and info.
 */
package game0;

import java.util.Vector;

final class ShowPageListAction implements Action {
   private ItemListScreen screen;

   ShowPageListAction(ItemListScreen screen) {
      this.screen = screen;
   }

   public final void run() {
      Vector items = new Vector();
      if (this.screen.mode == 2) {
         if (this.screen.selectedIndex >= 0 && this.screen.selectedIndex < this.screen.items.size()) {
            if (this.screen.parent == BattleLobby.instance) {
               items.addElement(this.screen.cmdCancel);
            }

            items.addElement(this.screen.cmdOpen);
         }

         items.addElement(this.screen.cmdConfirm);
         if (this.screen.parent == BattleLobby.instance) {
            // the room's invite list: invite a player by the name typed
            items.addElement(new MenuItem2(Strings.inviteByNameLabel(), new InitInputAction()));
         }
      } else {
         items.addElement(this.screen.cmdBack);
         items.addElement(this.screen.cmdInfo);
      }

      GameCanvas.scrollList.open(items, 0);
   }
}
