/*
 * Handles a link according to mode. Mode 0 shows a cancel/open dialog, mode 1 hands the URL to the
 * platform and ends the MIDlet, and mode 2 hands it over and clears the canvas. Any other mode
 * does nothing.
 */
package game2;

final class OpenUrlAction2 implements Action {

	private final byte mode;
	private final String url;

	OpenUrlAction2(byte mode, String url) {
		this.mode = mode;
		this.url = url;
	}

	@Override
	public final void run() {
		LinkCancelAction backAction = new LinkCancelAction(
				url);
		if (mode == 0) {
			// The compact layout passes null as the middle item and opens through LinkOpenAction.
			// The other layout fills the middle with a blank cancel item and opens through
			// LinkRequestAction.
			if (GameCanvas.compactDialog) {
				GameCanvas.messageDialog.show(
						Strings.linkDialogTitle(),
						null,
						new MenuItem(Strings.linkCancelLabel(),
								backAction),
						new MenuItem(Strings.linkOpenLabel(),
								new LinkOpenAction(url)));
			} else {
				GameCanvas.messageDialog.show(
						Strings.linkDialogTitle(),
						new MenuItem(Strings.linkCancelLabel(),
								backAction),
						new MenuItem("", backAction),
						new MenuItem(Strings.linkOpenLabel(),
								new LinkRequestAction(url)));
			}
		} else if (mode == 1) {
			TerrainMidlet.instance.platformRequest(url);
			// notifyDestroyed follows the request at once, so this mode ends the MIDlet right
			// after asking the platform to open the URL.
			TerrainMidlet.instance.notifyDestroyed();
		} else if (mode == 2) {
			TerrainMidlet.instance.platformRequest(url);
			GameCanvas.clean();
		}
	}
}
