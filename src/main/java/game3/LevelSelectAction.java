/*
 * Handles the choice of a path. It does nothing when PathWalker.labels is null or empty. Otherwise
 * it copies the path and level at the screen's selected index into TerrainMidlet, proceeds, and
 * saves that index.
 */
package game3;

final class LevelSelectAction implements Action {
	private SubmitLoginAction loginAction;

    LevelSelectAction(SubmitLoginAction loginAction) {
        this.loginAction = loginAction;
    }

    @Override
    public final void run() {
		if(PathWalker.labels == null || PathWalker.labels.length == 0)
			return;
		TerrainMidlet.selectedPath = PathWalker.paths[loginAction.screen.selectedIndex];
		TerrainMidlet.selectedLevel = PathWalker.levels[loginAction.screen.selectedIndex];
		
		loginAction.screen.proceed();
		GameUtil.saveByte("mcntn_data", loginAction.screen.selectedIndex);
    }
}
