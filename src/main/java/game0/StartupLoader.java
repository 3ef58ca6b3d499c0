package game0;

final class StartupLoader implements Runnable {

    private LoginAction screen;

    StartupLoader(LoginAction screen) {
        this.screen = screen;
    }

    @Override
    public final void run() {
        try {
            // Shows a dialog, loads resources, then cleans the canvas and installs the three menu
            // items. An exception is only printed, and the remaining steps are skipped.
            GameCanvas.sendDialog(Strings.loadingMessage());
            TerrainMidlet.loadResources();
            GameCanvas.clean();
            screen.screen.state = 3;
            screen.screen.leftCommand = new MenuItem2(Strings.firstItemLabel(), new SelectStageAction(this));
            screen.screen.centerCommand = new MenuItem2(Strings.secondItemLabel(), new SecondMenuAction());
            screen.screen.rightCommand = new MenuItem2(Strings.thirdItemLabel(), new ThirdMenuAction(this));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Static accessor for the private screen field.
     */
    static LoginAction getScreen(StartupLoader cl) {
        return cl.screen;
    }
}
