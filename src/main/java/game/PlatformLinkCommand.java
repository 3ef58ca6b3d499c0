/*
 * Opens a link in one of three ways chosen by type. Type 0 shows a link dialog, type 1 hands the
 * URL to the platform and ends the MIDlet, and type 2 hands it over and clears the canvas. Any
 * other type does nothing.
 */
package game;

final class PlatformLinkCommand implements Action {

	private final byte type;
	private final String url;

	PlatformLinkCommand(byte type, String url) {
		this.type = type;
		this.url = url;
	}

	@Override
	public final void run() {
		OpenLinkCommand dialog = new OpenLinkCommand(this.url);
		if (this.type == 0) {
			// The compact layout leaves the first button empty; the full layout puts the confirm
			// action under both the first button and an empty-labelled second one.
			if (GameCanvas.compactLinkDialog) {
				GameCanvas.linkDialog.show(Strings.linkDialogTitle(), null,
						new MenuCommand(Strings.linkConfirmLabel(), dialog),
						new MenuCommand(Strings.linkAlternativeLabel(), new LinkAlternativeCommand(this.url)));
			} else {
				GameCanvas.linkDialog.show(Strings.linkDialogTitle(), new MenuCommand(Strings.linkConfirmLabel(), dialog),
						new MenuCommand("", dialog),
						new MenuCommand(Strings.linkAlternativeLabel(), new LinkAlternativeDialogCommand(this.url)));
			}
		} else if (this.type == 1) {
			TerrainMidlet.instance.platformRequest(this.url);
			// Ends the MIDlet immediately after the platform request, so nothing after this runs
			// in the game.
			TerrainMidlet.instance.notifyDestroyed();
		} else if (this.type == 2) {
			TerrainMidlet.instance.platformRequest(this.url);
			GameCanvas.clean();
		}
	}
}
