/*
 * Applies the chosen sound volume on the login setup step, then moves the screen to state 2 with a
 * Next command and no left command.
 */
package game2;

final class SoundConfigAction implements Action {
    final TabSetupAction owner;

    SoundConfigAction(TabSetupAction tab2) {
        this.owner = tab2;
    }

    @Override
    public final void run() {
        LoginScreen screen = this.owner.screen;
        screen.state = 2;
        screen.animating = true;
        // Sound is started only for a positive volume; the volume and a cfgDone flag of 1 are
        // saved either way.
        if (LoginScreen.soundVolume > 0) {
            TerrainMidlet.initSound();
            TerrainMidlet.updateVolume(LoginScreen.soundVolume);
            TerrainMidlet.playSound();
        }
        SoundManager.setVolume(LoginScreen.soundVolume);
        MathUtil.writeByte("sound", LoginScreen.soundVolume);
        MathUtil.writeByte("cfgDone", 1);
        this.owner.screen.rightCommand = new MenuItem(Strings.nextLabel(), new SoundConfigNextAction(this));
        this.owner.screen.leftCommand = null;
        GameScreen.resetInput();
    }
}
