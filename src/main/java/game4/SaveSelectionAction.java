/*
 * Stores the path and id at the host menu's selected index in TerrainMidlet, marks the menu busy
 * and saves that index under "mcntn_data". It does nothing when there are no entry names.
 */
package game4;

final class SaveSelectionAction implements Callback {
    private StartGameTask owner;

    SaveSelectionAction(StartGameTask owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        execute();
    }

    public final void execute() {
        if (PathWalker.entryNames != null && PathWalker.entryNames.length != 0) {
            // entryPaths and entryIds are read with the index chosen among entryNames, so the
            // three arrays are treated as parallel.
            TerrainMidlet.selectedPath = PathWalker.entryPaths[StartGameTask.getHost(owner).menu.selectedIndex];
            TerrainMidlet.selectedPathId = PathWalker.entryIds[StartGameTask.getHost(owner).menu.selectedIndex];
            StartGameTask.getHost(owner).menu.setBusy();
            MathUtils.saveByte("mcntn_data", StartGameTask.getHost(owner).menu.selectedIndex);
        }
    }
}
