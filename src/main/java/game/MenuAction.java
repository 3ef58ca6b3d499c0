/*
 * Builds the friend screen's popup menu. In list mode 2 with a valid selection, it adds next (only
 * when the owner is Images.instance) and then detail, and ok always comes last. In any other mode
 * it adds back and then menu.
 */
package game;

import java.util.Vector;

final class MenuAction implements Action {
   private FriendScreen panel;

   MenuAction(FriendScreen _panel) {
      this.panel = _panel;
   }

   @Override
   public final void run() {
      Vector menu = new Vector();
      MenuItem last;
      if (this.panel.listMode == 2) {
         if (this.panel.selectedIndex >= 0 && this.panel.selectedIndex < this.panel.items.size()) {
            if (this.panel.owner == Images.instance) {
               menu.addElement(this.panel.nextCommand);
            }

            menu.addElement(this.panel.detailCommand);
         }

         last = this.panel.okCommand;
      } else {
         menu.addElement(this.panel.backCommand);
         last = this.panel.menuCommand;
      }

      menu.addElement(last);
      GameCanvas.popupMenu.show(menu, 0);
   }
}
