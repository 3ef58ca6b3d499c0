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
        if (LoginScreen.soundVolume > 0) {
            TerrainMidlet.beginSoundUpdate();
            TerrainMidlet.updateVolume(LoginScreen.soundVolume);
            TerrainMidlet.endSoundUpdate();
        }
        SoundManager.setVolume(LoginScreen.soundVolume);
        GameUtil.saveByte("sound", LoginScreen.soundVolume);
        GameUtil.saveByte("cfgDone", 1);
        this.setupScreen.owner.startItem = new MenuItem2(Strings.startLabel(), new StartGameAction(this));
        this.setupScreen.owner.cachedDialog = null;
        BaseScreen.goBack();
    }
}
