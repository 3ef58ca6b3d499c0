/*
 * On the owner's tab 0, sets the selected slot's id to -1, gives it a fresh occupied SpeechBubble
 * and sends a slot claim for its index; all three are skipped if the id is already -1. actionCount
 * still rises on tab 0 in that case, and changed is always set.
 */
package game4;

final class SlotClaimCommand implements Callback {
   private GridMenuScreen owner;

   SlotClaimCommand(GridMenuScreen owner) {
      this.owner = owner;
   }

   @Override
   public final void run() {
      this.perform();
   }

   public final void perform() {
      int selected = this.owner.selectedIndex;
      int slotId = this.owner.slotIds[this.owner.selectedIndex];
      this.owner.changed = true;
      if (this.owner.tab == 0) {
         if (this.owner.slotIds[this.owner.selectedIndex] != -1) {
            this.owner.slotIds[this.owner.selectedIndex] = -1;
            this.owner.bubbles[this.owner.selectedIndex] = new SpeechBubble();
            this.owner.bubbles[this.owner.selectedIndex].occupied = true;
            Network.instance().sendSlotClaim((byte)this.owner.selectedIndex);
         }

         ++this.owner.actionCount;
      }
   }
}
