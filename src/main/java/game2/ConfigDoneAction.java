/*
 * Finishes first-run setup by muting sound, storing that volume and a done flag, then replacing
 * the screen's popup with a menu item and refreshing.
 */
package game2;

// Finishes the first-run configuration with sound switched off.
final class ConfigDoneAction implements Action {

    final TabSetupAction panel;

    ConfigDoneAction(TabSetupAction panel) {
        this.panel = panel;
    }

    @Override
    public final void run() {
        panel.screen.state = 2;
        panel.screen.animating = true;
        LoginScreen.soundVolume = 0;
        SoundManager.setVolume(0);
        // The stored value is the field just zeroed, so this always writes 0.
        MathUtil.writeByte("sound", LoginScreen.soundVolume);
        MathUtil.writeByte("cfgDone", 1);
        panel.screen.menu = new MenuItem(Strings.configDoneLabel(), new DialogListener(this));
        panel.screen.popup = null;
        GameScreen.refresh();
    }

}
