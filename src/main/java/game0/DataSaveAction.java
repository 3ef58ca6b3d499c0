/*
 * Once PathWalker's map tables are loaded, this sets the server host and port from the owner's
 * selected index, starts the game and saves that index.
 */
package game0;

final class DataSaveAction implements Action {
    private LoginAction owner;

    DataSaveAction(LoginAction owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        if (PathWalker.mapTitles == null || PathWalker.mapTitles.length == 0) return;

        TerrainMidlet.serverHost = PathWalker.mapFileNames[this.owner.screen.serverIndex];
        // Masking turns the signed short into 0..65535.
        TerrainMidlet.serverPort = PathWalker.mapLevels[this.owner.screen.serverIndex] & 0xFFFF;
        this.owner.screen.startGame();
        GameUtil.saveByte("mcntn_data", this.owner.screen.serverIndex);
    }
}
