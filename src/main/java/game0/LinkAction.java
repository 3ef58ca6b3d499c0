package game0;

/**
 * The link dialog's alternative key: opens the page without ending the game.
 */
final class LinkAction implements Action {
    private final String url;

    LinkAction(String url) {
        this.url = url;
    }

    @Override
    public final void run() {
        // Opens the page and stays in the game.
        TerrainMidlet.instance.platformRequest(this.url);
        GameCanvas.clean();
    }
}
