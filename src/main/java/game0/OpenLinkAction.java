/*
 * Runs one of three steps for a link, chosen by kind. Kind 0 shows a confirmation through the
 * shared dialog system, with one entry running a LinkDialog for the url and another running kind
 * 2. Kind 1 hands the url to the platform and then ends the MIDlet; kind 2 hands it over and
 * clears the canvas so the game keeps running. Any other kind does nothing.
 */
package game0;

final class OpenLinkAction implements Action {
    private final byte kind;
    private final String url;

    OpenLinkAction(byte kind, String url) {
        this.kind = kind;
        this.url = url;
    }

    @Override
    public final void run() {
        LinkDialog dialog = new LinkDialog(url);
        if (kind == 0) {
            // useShortDialog selects the three-argument setMessage with a null slot; the longer
            // form adds a blank-labelled entry that also runs the LinkDialog.
            if (GameCanvas.useShortDialog) {
                GameCanvas.dialogSystem.setMessage(Strings.linkTitle(), null, new MenuItem2(Strings.linkOpenLabel(), dialog),
                        new MenuItem2(Strings.linkAltLabel(), new OpenLinkAction((byte) 2, url)));
            } else {
                GameCanvas.dialogSystem.setMessage(Strings.linkTitle(), new MenuItem2(Strings.linkOpenLabel(), dialog)
                        , new MenuItem2("", dialog),
                        new MenuItem2(Strings.linkAltLabel(), new OpenLinkAction((byte) 2, url)));
            }
            // Input must be pointed at the dialog system, or key presses keep going to the
            // previous handler.
            GameCanvas.inputSystem = GameCanvas.dialogSystem;
        } else if (kind == 1) {
            TerrainMidlet.instance.platformRequest(url);
            // notifyDestroyed follows the request, so the MIDlet ends once the platform has taken
            // the url.
            TerrainMidlet.instance.notifyDestroyed();
        } else if (kind == 2) {
            TerrainMidlet.instance.platformRequest(url);
            GameCanvas.clean();
        }
    }
}
