/*
 * Completes first-run setup with sound off: it puts the owning screen into state 2 and marks it
 * playing, then replaces its dialog with a menu.
 */
package game1;

/**
 * Action that completes the initial configuration with sound turned off.
 */
final class RetryAction implements Action {
    
    final ScreenAction screen;
    
    RetryAction(ScreenAction screen) {
        this.screen = screen;
    }

    /**
     * Finishes setup.
     */
    @Override
    public final void run() {
        screen.screen.state = 2;
        screen.screen.playing = true;
        LoginScreen.soundVolume = 0;
        SoundManager.setVolume(0);
        // The saved value is read from the field that was just zeroed, so the stored setting
        // matches the live volume.
        MathUtil.saveByte("sound", LoginScreen.soundVolume);
        MathUtil.saveByte("cfgDone", 1);
        screen.screen.menu = new MenuItem(Strings.getMenuTitle(), new ConfigListener(this));
        screen.screen.dialog = null;
        BaseScreen.reset();
    }
	
}
