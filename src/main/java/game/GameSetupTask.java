/*
 * Completes setup on the main menu by moving it to state 2 with scrolling on, setting the sound
 * volume to zero, and clearing the dialog before redrawing.
 */
package game;

final class GameSetupTask implements Action {

    final StartGraphicsAction session;

    GameSetupTask(StartGraphicsAction param)
    {
        session = param;
    }

    @Override
    public final void run() {
        session.mainMenu.state = 2;
        session.mainMenu.scrolling = true;
        MainMenu.soundVolume = 0;
        SoundManager.setVolume(MainMenu.soundVolume);
        // Stores the zero volume and a cfgDone value of 1 through GameUtils.saveByte.
        GameUtils.saveByte("sound", (MainMenu.soundVolume));
        GameUtils.saveByte("cfgDone", (1));
        session.mainMenu.command = new MenuCommand(Strings.setupCommandLabel(), new ActionCallback(this));
        session.mainMenu.dialog = null;
        BaseScreen.refresh();
    }
}
