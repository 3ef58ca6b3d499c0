/*
 * Starts a round on an ItemListScreen2. It marks the screen running with state 1, resets every
 * item's timer and done flag, picks the centre soft key from the selected item's slots, and hides
 * the left key.
 */
package game4;

final class StartRoundAction implements Callback {
   private ItemListScreen2 screen;
   private final MenuItem2 bothFilled;
   private final MenuItem2 onlyFirstFilled;
   private final MenuItem2 neitherFilled;

   StartRoundAction(ItemListScreen2 screen, MenuItem2 bothFilled, MenuItem2 onlyFirstFilled, MenuItem2 neitherFilled) {
      this.screen = screen;
      this.bothFilled = bothFilled;
      this.onlyFirstFilled = onlyFirstFilled;
      this.neitherFilled = neitherFilled;
   }

   @Override
   public final void run() {
      this.screen.running = true;
      this.screen.state = 1;

      // Each item's startTime is cleared to 0 and done to false, so no item carries progress from
      // an earlier round.
      for(int i = 0; i < this.screen.items.size(); ++i) {
         ((ItemData)this.screen.items.elementAt(i)).startTime = 0L;
         ((ItemData)this.screen.items.elementAt(i)).done = false;
      }

      ItemData selected = this.screen.selectedItem;
      ItemListScreen2 target = this.screen;
      // The centre key depends on which slots the selection fills. Both filled gives bothFilled,
      // and only firstSlot gives onlyFirstFilled. Any other case, including only secondSlot
      // filled, gives neitherFilled.
      if (selected.firstSlot != -1 && selected.secondSlot != -1) {
         target.centerItem = this.bothFilled;
      } else if (selected.secondSlot == -1 && selected.firstSlot != -1) {
         target.centerItem = this.onlyFirstFilled;
      } else {
         target.centerItem = this.neitherFilled;
      }

      target.leftItem = null;
   }
}
