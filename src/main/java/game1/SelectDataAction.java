/*
 * Applies the level chosen in the session owner's levelList: it copies the label and id at the
 * selected index into TerrainMidlet, closes the list and saves the index under "mcntn_data".
 * Nothing happens when PathWalker.levelNames is null or empty.
 */
package game1;

final class SelectDataAction implements Action {

    private SessionStartTask task;

    SelectDataAction(SessionStartTask task) {
        this.task = task;
    }

    @Override
    public final void run() {
        if (PathWalker.levelNames == null || PathWalker.levelNames.length == 0) {
            return;
        }
        // levelLabels and levelIds are read at the same index, so both must have an entry for
        // every selectable row.
        TerrainMidlet.levelLabel = PathWalker.levelLabels[SessionStartTask.getOwner(this.task).levelList.selectedIndex];
        TerrainMidlet.levelId = PathWalker.levelIds[SessionStartTask.getOwner(this.task).levelList.selectedIndex];
        String levelLabel = TerrainMidlet.levelLabel;
        int levelId = TerrainMidlet.levelId;
        SessionStartTask.getOwner(this.task).levelList.close();
        MathUtil.saveByte("mcntn_data", SessionStartTask.getOwner(this.task).levelList.selectedIndex);
    }
}
