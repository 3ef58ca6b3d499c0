/*
 * Saves BattleScreen.gameMode under "graphic" and reloads the stage unless the mode is 2. It then
 * moves the login panel to state 1 with sound and done commands and no centre command.
 */
package game2;

final class TabSetupAction implements Action {
    final LoginScreen panel;

    TabSetupAction(LoginScreen p) {
        this.panel = p;
    }

    @Override
    public final void run() {
        MathUtil.writeByte("graphic", BattleScreen.gameMode);
        if (BattleScreen.gameMode != 2)
            BattleScreen.stage.reload();
        panel.state = 1;
        panel.animating = true;
        panel.centerCommand = null;
        panel.leftCommand = new MenuItem(Strings.soundLabel(), new SoundConfigAction(this));
        panel.rightCommand = new MenuItem(Strings.doneLabel(), new ConfigDoneAction(this));
    }
}
