/*
 * Confirms an ItemListScreen choice. It clears needReset and sends one network request, chosen by
 * the screen's mode.
 */
package game4;

final class ResultAction implements Callback {
   private ItemListScreen screen;

   ResultAction(ItemListScreen screen) {
      this.screen = screen;
   }

   @Override
   public final void run() {
      this.screen.needReset = false;
      if (this.screen.mode <= 0) {
         // A non-positive mode is negated to form the action code, so mode -2 sends code 2 with
         // the page index. Only this branch skips the wait dialog.
         Network.getInstance().sendItemAction((byte)(-this.screen.mode), this.screen.pageIndex);
      } else if (this.screen.mode == 3) {
         Network.getInstance().sendRoomAction(true, -1);
         GameCanvas.sendDialogWating(Strings.actionWaitText());
      } else if (this.screen.mode == 5) {
         // Mode 5 uses the item at pageIndex on the kind of the item held by
         // LevelListScreen.previous.
         Network.getInstance().sendItemUse((byte)this.screen.pageIndex, LevelListScreen.previous.item.kind);
         GameCanvas.sendDialogWating(Strings.actionWaitText());
      } else {
         // Any other positive mode (1, 2, 4, or 6 and up) drops the item at pageIndex.
         Network.getInstance().sendItemDrop(this.screen.pageIndex);
         GameCanvas.sendDialogWating(Strings.actionWaitText());
      }
   }
}
