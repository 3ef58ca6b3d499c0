package game0;

/**
 * The room's settings key: opens the options screen over the room.
 */
final class SettingsAction implements Action {
    @Override
    public final void run() {
        if (OptionsScreen.instance == null) {
            OptionsScreen.instance = new OptionsScreen();
        }
        // Its OK key returns to this screen.
        OptionsScreen.instance.parent = GameCanvas.cScreen;
        OptionsScreen.instance.show();
    }
}
