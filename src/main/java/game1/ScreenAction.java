/*
 * Saves GameScene.gameMode under the "graphic" key and resets level data unless the mode is 2. It
 * then switches the login screen to state 1 and replaces its menu items with start and drive-panel
 * entries wired back to this action.
 */
package game1;

final class ScreenAction implements Action {
    final LoginScreen screen;

    ScreenAction(LoginScreen screen) {
        this.screen = screen;
    }

    @Override
    public final void run() {
        MathUtil.saveByte("graphic", GameScene.gameMode);
        if (GameScene.gameMode != 2) {
            GameScene.levelData.reset();
        }
        final LoginScreen loginScreen = this.screen;
        loginScreen.state = 1;
        loginScreen.playing = true;
        loginScreen.continueItem = null;
        loginScreen.startItem = new MenuItem(Strings.startLabel(), new SoundSettingsAction(this));
        this.screen.drivePanel = new MenuItem(Strings.drivePanelLabel(), new RetryAction(this));
    }
}
