/*
 * Copies the saved name and level at the host's selectedIndex into TerrainMidlet, applies the
 * selection, and passes the index to MathUtil.writeByte under "mcntn_data". Nothing happens when
 * PathWalker.savedKeys is null or empty.
 */
package game2;

final class SaveServerAction implements Action {
    private StartGameTask owner;

    SaveServerAction(StartGameTask owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        if (PathWalker.savedKeys == null || PathWalker.savedKeys.length == 0) {
            return;
        }
        // savedNames and savedLevels are indexed by the same selectedIndex, so they must line up
        // with the selection list.
        TerrainMidlet.savedName = PathWalker.savedNames[StartGameTask.getHost(this.owner).host.selectedIndex];
        TerrainMidlet.savedLevel = PathWalker.savedLevels[StartGameTask.getHost(this.owner).host.selectedIndex];
        String lastRMS_nation = TerrainMidlet.savedName;
        int lastRMS_power = TerrainMidlet.savedLevel;
        StartGameTask.getHost(this.owner).host.applySelection();
        MathUtil.writeByte("mcntn_data", StartGameTask.getHost(this.owner).host.selectedIndex);
    }
}
