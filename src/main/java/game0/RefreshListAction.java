/*
 * Asks the MenuPanel given at construction to refresh itself when run.
 */
package game0;

final class RefreshListAction implements Action {
   private MenuPanel list;

   RefreshListAction(MenuPanel list) {
      this.list = list;
   }

   @Override
   public final void run() {
      this.list.refresh();
   }
}
