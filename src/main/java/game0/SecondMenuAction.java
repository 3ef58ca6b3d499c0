package game0;

/**
 * Quit entry of the server list shown after loading it: ends the program, as the quit entry of the login does.
 */
final class SecondMenuAction implements Action {
    @Override
    public final void run() {
        TerrainMidlet.exitApp();
    }
}
