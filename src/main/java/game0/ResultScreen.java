package game0;

/**
 * OK on the training's result message: training ends (status 1 to the server, as leaving it
 * does) and the main menu shows.
 */
final class ResultScreen implements Action {
    @Override
    public final void run() {
        GameCanvas.clean();
        if (GameScreen.aiEnabled) {
            ChatManager.getInstance().sendStatus((byte) 1);
            GameScreen.aiEnabled = false;
        }
        MainMenu.instance.show();
    }
}
