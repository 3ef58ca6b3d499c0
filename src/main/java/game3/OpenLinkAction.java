/*
 * Opens a URL in one of three ways, chosen by mode. Mode 0 asks first through the command dialog.
 * Mode 1 hands the URL to the platform and then ends the MIDlet. Mode 2 hands it over and then
 * clears the canvas. Any other mode does nothing.
 */
package game3;

final class OpenLinkAction implements Action {
    private final byte mode;
    private final String url;

    OpenLinkAction(byte mode, String url) {
        this.mode = mode;
        this.url = url;
    }

    @Override
    public final void run() {
        LinkConfirmAction confirm = new LinkConfirmAction(this.url);
        if (this.mode == 0) {
            // With simple dialogs the confirm item goes in the center and the secondary item on
            // the right. Otherwise confirm fills both left and center, and the right item uses a
            // fallback action.
            if (GameCanvas.simpleDialogs) {
                GameCanvas.commandDialog.show(Strings.openLinkTitle(), null, new MenuItem(Strings.confirmLabel(), confirm), new MenuItem(Strings.secondaryLabel(), new LinkSecondaryAction(this.url)));
            } else {
                GameCanvas.commandDialog.show(Strings.openLinkTitle(), new MenuItem(Strings.confirmLabel(), confirm), new MenuItem("", confirm), new MenuItem(Strings.secondaryLabel(), new LinkFallbackAction(this.url)));
            }
        } else if (this.mode == 1) {
            TerrainMidlet.instance.platformRequest(this.url);
            TerrainMidlet.instance.notifyDestroyed();
        } else if (this.mode == 2) {
            TerrainMidlet.instance.platformRequest(this.url);
            GameCanvas.clean();
        }

    }
}
