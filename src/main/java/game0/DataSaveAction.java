package game0;

final class DataSaveAction implements Action {
    private LoginAction screen;

    DataSaveAction(LoginAction s) {
        this.screen = s;
    }

    @Override
    public final void run() {
        if (PathWalker.mapTitles == null || PathWalker.mapTitles.length == 0) return;

        // mapIndex picks matching entries from the parallel file name and level arrays, and is
        // saved.
        TerrainMidlet.serverHost = PathWalker.mapFileNames[this.screen.screen.serverIndex];
        TerrainMidlet.serverPort = PathWalker.mapLevels[this.screen.screen.serverIndex] & 0xFFFF;
        this.screen.screen.startGame();
        GameUtil.saveByte("mcntn_data", this.screen.screen.serverIndex);
    }
}
