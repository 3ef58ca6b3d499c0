/*
 * Starts the game on the server picked in the login screen. It sets host and port from
 * PathWalker's tables at serverIndex, with the port masked to 0..65535, calls startGame and saves
 * the index. Nothing happens while mapTitles is null or empty.
 */
package game0;

final class SelectStageAction implements Action {
	private StartupLoader loader;

	SelectStageAction(StartupLoader loader) {
		this.loader=loader;
	}

	@Override
	public final void run() {
		if(PathWalker.mapTitles!=null&&PathWalker.mapTitles.length!=0) {
			TerrainMidlet.serverHost=PathWalker.mapFileNames[StartupLoader.getLogin(loader).screen.serverIndex];
			TerrainMidlet.serverPort=PathWalker.mapLevels[StartupLoader.getLogin(loader).screen.serverIndex] & 0xFFFF;
			StartupLoader.getLogin(loader).screen.startGame();
			GameUtil.saveByte("mcntn_data", StartupLoader.getLogin(loader).screen.serverIndex);
		}
	}
}
