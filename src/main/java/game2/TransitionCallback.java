/*
 * Back action for ItemListScreen2: it either cancels quantity entry, restoring the use command, or
 * marks the screen finished.
 */
package game2;

final class TransitionCallback implements Action {
   private ItemListScreen2 target;

   TransitionCallback(ItemListScreen2 target) {
      this.target = target;
   }

   @Override
   public final void run() {
      if (target.quantityMode) {
         target.quantityMode = false;
         target.getSelectedItem().maxStack = 0L;
         target.centerCommand = target.useCommand;
      } else {
         target.finished = true;
      }

   }
}
