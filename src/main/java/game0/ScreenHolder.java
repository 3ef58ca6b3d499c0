package game0;

import java.util.Vector;

/**
 * The options of the selected inbox message: delete it, or send its sender a friend request.
 */
final class ScreenHolder implements Action {
   final ItemListScreen3 screen;

   ScreenHolder(ItemListScreen3 screen) {
      this.screen = screen;
   }

   @Override
   public final void run() {
      if (this.screen.items.size() == 0) {
         return;
      }

      Vector options = new Vector();
      options.addElement(new MenuItem2("X\u00f3a", new RemoveItemAction(this)));
      options.addElement(new MenuItem2("K\u1ebft b\u1ea1n", new SendRequestAction(this)));
      GameCanvas.scrollList.open(options, 0);
   }
}
