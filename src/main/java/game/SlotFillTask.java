/*
 * Action that sets an ItemGridScreen3 flashing and, only while its flashTimer is 0, empties the
 * selected slot if it is occupied, then increments rowCount.
 */
package game;

final class SlotFillTask implements Action {
   private ItemGridScreen3 screen;

   SlotFillTask(ItemGridScreen3 screen) {
      this.screen = screen;
   }

   @Override
   public final void run() {
      int slot = this.screen.selectedSlot;
      int slotId = this.screen.slotIds[this.screen.selectedSlot];
      ItemGridScreen3 screen = this.screen;
      screen.flashing = true;
      if(screen.flashTimer == 0) {
         screen = this.screen;
         // An occupied slot is set to -1 and given a visible NoticeBubble, and Engine is told to
         // remove it.
         if(screen.slotIds[screen.selectedSlot] != -1) {
            screen = this.screen;
            screen.slotIds[screen.selectedSlot] = -1;
            screen = this.screen;
            screen.slotItems[screen.selectedSlot] = new NoticeBubble();
            screen = this.screen;
            screen.slotItems[screen.selectedSlot].visible = true;
            Engine.getInstance().removeSlot((byte)this.screen.selectedSlot);
         }

         screen = this.screen;
         ++screen.rowCount;
      }

   }
}
