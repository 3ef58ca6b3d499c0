/*
 * Saves the graphics setting, then moves the main menu to state 1 with sound and game setup
 * commands.
 */
package game;

final class StartGraphicsAction implements Action {
	final MainMenu owner;

	StartGraphicsAction(final MainMenu owner) {
		this.owner = owner;
	}

	@Override
	public final void run() {
		// Any screenState other than 2 also reloads the level select.
		GameUtils.saveByte("graphic", DataRegistry.screenState);
		if (DataRegistry.screenState != 2) {
			DataRegistry.levelSelect.reload();
		}
		final MainMenu owner = this.owner;
		owner.state = 1;
		owner.scrolling = true;
		owner.centerCommand = null;
		owner.leftCommand = new MenuCommand(Strings.soundSetupLabel(), new SoundSetupAction(this));
		this.owner.rightCommand = new MenuCommand(Strings.gameSetupLabel(), new GameSetupTask(this));
	}
}
