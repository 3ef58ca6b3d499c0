/*
 * Handles an action on the selected inventory slot. It sets the screen flashing. In edit mode 0 it
 * empties a filled slot, records the clearing through GameProgress and advances the page index.
 */
package game1;

final class ClaimSlotAction implements Action {
   private InventoryScreen owner;

   ClaimSlotAction(InventoryScreen owner) {
      this.owner = owner;
   }

   @Override
   public final void run() {
      int slot = this.owner.selectedSlot;
      InventoryScreen screen = this.owner;
      int slotId = screen.slotIds[screen.selectedSlot];
      this.owner.flashing = true;
      if (this.owner.editMode == 0) {
         if (this.owner.slotIds[this.owner.selectedSlot] != -1) {
            this.owner.slotIds[this.owner.selectedSlot] = -1;
            this.owner.slots[this.owner.selectedSlot] = new SlotItem();
            this.owner.slots[this.owner.selectedSlot].active = true;
            GameProgress.getInstance().clearSlot((byte)this.owner.selectedSlot);
         }

         // The page advances in edit mode 0 even when the slot was already empty (id -1).
         ++this.owner.pageIndex;
      }

   }
}
