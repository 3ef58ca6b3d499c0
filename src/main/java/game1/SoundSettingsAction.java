/*
 * Applies the chosen sound volume from the settings step. It marks the owner screen as state 2 and
 * playing, and restarts the music at the new volume when that volume is above zero. It then saves
 * the volume and a cfgDone flag of 1 and leaves only a continue command.
 */
package game1;

final class SoundSettingsAction implements Action {


    final ScreenAction owner;

    SoundSettingsAction(ScreenAction logoScr) {
        this.owner = logoScr;
    }

    @Override
    public final void run() {

        owner.screen.state = 2;

        owner.screen.playing = true;

        // At volume 0 the music is not restarted, but the volume is still applied and saved.
        if (game1.LoginScreen.soundVolume > 0) {
            game1.TerrainMidlet.stopMusic();
            game1.TerrainMidlet.updateVolume(game1.LoginScreen.soundVolume);

            game1.TerrainMidlet.playMusic();
        }

        game1.SoundManager.setVolume(game1.LoginScreen.soundVolume);
        MathUtil
                .saveByte("sound", game1.LoginScreen.soundVolume);
        MathUtil.saveByte("cfgDone", 1);

        owner.screen.rightCmd =
                new MenuItem(game1.Strings.continueText(),
                new ContinueAction(
                this));
        owner.screen.leftCmd = null;
        BaseScreen.updateLayout();
    }
}
