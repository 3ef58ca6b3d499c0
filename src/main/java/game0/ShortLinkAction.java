package game0;

/**
 * The short link dialog's alternative key: opens the page without ending the game.
 */
final class ShortLinkAction implements Action {
    private final String url;

    ShortLinkAction(String url) {
        this.url = url;
    }

    @Override
    public final void run() {
        // Opens the page and stays in the game.
        TerrainMidlet.instance.platformRequest(this.url);
        GameCanvas.clean();
    }
}
