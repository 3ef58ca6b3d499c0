/*
 * Closes the given item list screen through ItemListScreen.close when run.
 */
package game0;

final class ReturnToPageAction implements Action {
   private ItemListScreen target;

   ReturnToPageAction(ItemListScreen target) {
      this.target = target;
   }

   public final void run() {
      ItemListScreen.close(this.target);
   }
}
