/*
 * Copies the label and id at owner.owner.lockIconOn from PathWalker's level tables into
 * TerrainMidlet, loads the level, then saves that index with MathUtil.saveByte; it does nothing
 * when levelNames is null or empty.
 */
package game1;

// Menu action that loads the selected level and remembers the choice.
final class SavedLevelLoader implements Action {
    private RegisterAction owner;

    SavedLevelLoader(RegisterAction rA) {
        this.owner = rA;
    }

    @Override
    public final void run() {
        if (PathWalker.levelNames != null && PathWalker.levelNames.length != 0) {
            TerrainMidlet.levelLabel = PathWalker.levelLabels[this.owner.owner.lockIconOn];
            TerrainMidlet.levelId = PathWalker.levelIds[this.owner.owner.lockIconOn];
            this.owner.owner.loadLevel();
            MathUtil.saveByte("mcntn_data", this.owner.owner.lockIconOn);
        }
    }
}
