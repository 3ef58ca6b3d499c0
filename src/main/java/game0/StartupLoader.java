/*
 * Background loader: shows a loading dialog, loads resources, clears the dialog, then puts the
 * login screen in state 3 with three menu commands. If any step throws, the exception is printed
 * and the steps after it are skipped.
 */
package game0;

final class StartupLoader implements Runnable {

    private LoginAction login;

    StartupLoader(LoginAction login) {
        this.login = login;
    }

    @Override
    public final void run() {
        try {
            GameCanvas.sendDialog(Strings.loadingMessage());
            TerrainMidlet.loadResources();
            GameCanvas.clean();
            login.screen.state = 3;
            // SelectStageAction and ThirdMenuAction receive this loader and can reach the login
            // action through getLogin.
            login.screen.leftCommand = new MenuItem2(Strings.firstItemLabel(), new SelectStageAction(this));
            login.screen.centerCommand = new MenuItem2(Strings.secondItemLabel(), new SecondMenuAction());
            login.screen.rightCommand = new MenuItem2(Strings.thirdItemLabel(), new ThirdMenuAction(this));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Static accessor for the private login field.
     */
    static LoginAction getLogin(StartupLoader loader) {
        return loader.login;
    }
}
