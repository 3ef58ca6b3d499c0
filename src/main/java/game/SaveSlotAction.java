/*
 * When save slot keys exist, copies the name and id at the owning screen's selectedIndex into
 * TerrainMidlet, applies the selection, then stores that index under "mcntn_data". With null or
 * empty keys it does nothing.
 */
package game;

final class SaveSlotAction implements Action {
   private StartupTask onAction;

   SaveSlotAction(StartupTask onAction) {
      this.onAction = onAction;
   }

   @Override
   public final void run() {
      String[] keys = Mover.saveSlotKeys;
      if(keys != null && keys.length != 0) {
         TerrainMidlet.slotName = Mover.saveSlotNames[StartupTask.getOwner(this.onAction).owner.selectedIndex];
         TerrainMidlet.slotId = Mover.saveSlotIds[StartupTask.getOwner(this.onAction).owner.selectedIndex];
         String slotName = TerrainMidlet.slotName;
         int slotId = TerrainMidlet.slotId;
         StartupTask.getOwner(this.onAction).owner.applySelection();
         GameUtils.saveByte("mcntn_data", StartupTask.getOwner(this.onAction).owner.selectedIndex);
      }
   }
}
