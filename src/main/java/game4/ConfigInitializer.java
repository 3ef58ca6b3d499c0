/*
 * Run turns sound off, stores that setting, marks setup as done, then shows the initial
 * configuration menu item, clears the overlay and refreshes the screen.
 */
package game4;

// Aplica la configuración inicial con el sonido desactivado
final class ConfigInitializer implements Callback {
    final OptionsAction2 screen;
    ConfigInitializer(OptionsAction2 screen) {
        this.screen = screen;
    }

    @Override
    public final void run() {
        LoginScreen loginScreen = (this.screen).screen;
        loginScreen.screenState = 2;
        loginScreen.running = true;
        // The static is zeroed before saving, so the stored "sound" byte is 0 and matches the
        // volume set next.
        LoginScreen.sound = 0;
        SoundManager.setVolume(0);
        MathUtils.saveByte("sound", LoginScreen.sound);
        MathUtils.saveByte("cfgDone", 1);
        this.screen.screen.menuItem = new MenuItem2(Strings.initialConfigText(), new TaskListener(this));
        this.screen.screen.overlay = null;
        BaseScreen.refresh();
    }
}
