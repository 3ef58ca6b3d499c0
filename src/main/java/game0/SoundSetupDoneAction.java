/*
 * Finishes sound setup by applying and saving the chosen volume and marking setup done. It then
 * swaps the owner's commands to a single start command and returns to the previous screen.
 */
package game0;

final class SoundSetupDoneAction implements Action {
    final ShowGraphicCommand setupScreen;

    SoundSetupDoneAction(ShowGraphicCommand setupScreen) {
        this.setupScreen = setupScreen;
    }

    @Override
    public final void run() {
        this.setupScreen.owner.state = 2;
        this.setupScreen.owner.active = true;
        // Music restarts only for a non-zero volume, but SoundManager and the saved value take any
        // volume, including 0.
        if (LoginScreen.soundVolume > 0) {
            TerrainMidlet.stopSound();
            TerrainMidlet.updateVolume(LoginScreen.soundVolume);
            TerrainMidlet.startSound();
        }
        SoundManager.setVolume(LoginScreen.soundVolume);
        GameUtil.saveByte("sound", LoginScreen.soundVolume);
        GameUtil.saveByte("cfgDone", 1);
        this.setupScreen.owner.rightCommand = new MenuItem2(Strings.startLabel(), new StartGameAction(this));
        this.setupScreen.owner.leftCommand = null;
        BaseScreen.goBack();
    }
}
