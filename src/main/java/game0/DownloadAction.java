package game0;

/**
 * Download key of the update notice (-100): opens the address of the new version.
 */
final class DownloadAction implements Action {
    private final String url;

    DownloadAction(String url) {
        this.url = url;
    }

    @Override
    public final void run() {
        // Opens the download address; MIDP may need the MIDlet to end before the request is served,
        // so MainMenu.openUrl also ends it.
        GameCanvas.clean();
        MainMenu.openUrl(this.url);
    }
}
