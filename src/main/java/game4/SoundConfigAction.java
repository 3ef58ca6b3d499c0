/*
 * Applies the LoginScreen sound volume, restarting playback at the new volume only when it is
 * above 0. The volume and a cfgDone flag of 1 are saved, the menu command becomes a confirmation
 * item, and the screen is popped.
 */
package game4;

final class SoundConfigAction implements Callback {
	final OptionsAction2 owner;

	SoundConfigAction(OptionsAction2 owner) {
		this.owner = owner;
	}

	@Override
	public final void run() {
		LoginScreen loginScreen = this.owner.screen;
		loginScreen.screenState = 2;
		loginScreen.running = true;
		if (LoginScreen.soundVolume > 0) {
			TerrainMidlet.stopSound();
			TerrainMidlet.updateVolume(LoginScreen.soundVolume);
			TerrainMidlet.startSound();
		}
		SoundManager.setVolume(LoginScreen.soundVolume);
		MathUtils.saveByte("sound", LoginScreen.soundVolume);
		MathUtils.saveByte("cfgDone", 1);
		this.owner.screen.menuCommand = new MenuItem2(Strings.settingsSaved(), new SoundSavedAction(this));
		this.owner.screen.rightCommand = null;
		BaseScreen.popScreen();
	}
}
