/*
 * Refreshes the screen held by the given listener when run.
 */
package game1;

final class RefreshAction2 implements Action {
   private SelectListener listener;

   RefreshAction2(SelectListener listener) {
      this.listener = listener;
   }

   @Override
   public final void run() {
      this.listener.screen.refresh();
   }
}
