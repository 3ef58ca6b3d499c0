/*
 * When saved entries exist, copies the name and level at the owner screen's saveIndex into
 * TerrainMidlet, calls onSave, then writes saveIndex under "mcntn_data".
 */
package game2;

final class SaveSelectionAction implements Action {
   private LoginAction owner;

   SaveSelectionAction(LoginAction owner) {
      super();
      this.owner = owner;
   }

   @Override
   public final void run() {
      // A null or empty savedKeys does nothing; otherwise saveIndex addresses savedNames and
      // savedLevels in parallel.
      if(PathWalker.savedKeys == null) {
      } else if(PathWalker.savedKeys.length == 0) {
      } else {
         int index = this.owner.screen.saveIndex;
         TerrainMidlet.selectedName = PathWalker.savedNames[index];
         TerrainMidlet.selectedLevel = PathWalker.savedLevels[index];
         String name = TerrainMidlet.selectedName;
         int level = TerrainMidlet.selectedLevel;
         this.owner.screen.onSave();
         MathUtil.writeByte("mcntn_data", this.owner.screen.saveIndex);
      }
   }
}
