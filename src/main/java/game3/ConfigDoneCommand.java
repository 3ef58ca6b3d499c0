/*
 * Completes configuration by putting the login screen into ready state 2 with sound muted. It then
 * saves that volume and a done flag, replaces the dialog with a menu item and redraws.
 */
package game3;

final class ConfigDoneCommand implements Action {

    final OpenMenuAction context;

    ConfigDoneCommand(OpenMenuAction cfgaction) {
        context = cfgaction;
    }

    @Override
    public final void run() {
        LoginScreen screen = context.screen;
        screen.state = 2;
        screen.ready = true;
        LoginScreen.soundVolume = 0;
        SoundManager.setVolume(0);
        GameUtil.saveByte("sound", LoginScreen.soundVolume);
        GameUtil.saveByte("cfgDone", 1);
        context.screen.menuItem = new MenuItem(Strings.configDoneLabel(), new ActionCallback(this));
        context.screen.dialog = null;
        BaseScreen.refresh();
    }
}
