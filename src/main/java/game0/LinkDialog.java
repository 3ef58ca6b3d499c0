package game0;

/**
 * "Open" in the link dialog: hands the url to the platform and closes the dialog.
 */
final class LinkDialog implements Action {
    private final String url;

    LinkDialog(String url) {
        this.url = url;
    }

    @Override
    public final void run() {
        GameCanvas.clean();
        TerrainMidlet.instance.platformRequest(this.url);
    }
}
