/*
 * Acts on a URL by kind: 0 offers a link dialog, 1 hands the URL to the platform and then ends the
 * MIDlet, 2 hands it over and clears the canvas; any other kind does nothing.
 */
package game4;

final class OpenUrlAction implements Callback {
	private final byte kind;
	private final String url;

	OpenUrlAction(final byte kind, final String url) {
		this.kind = kind;
		this.url = url;
	}

	@Override
	public final void run() {
		final LinkOpenAction openAction = new LinkOpenAction(this.url);
		if (this.kind == 0) {
			// In simple link mode the dialog gets no first command and offers SimpleLinkAction;
			// otherwise it gets an open command, a blank-captioned open command and
			// LinkOtherAction.
			if (GameCanvas.simpleLinkMode) {
				GameCanvas.commandDialog.show(Strings.linkTitle(), null, new MenuItem2(Strings.linkOpenLabel(), openAction),
						new MenuItem2(Strings.linkOtherLabel(), new SimpleLinkAction(this.url)));
			} else {
				GameCanvas.commandDialog.show(Strings.linkTitle(), new MenuItem2(Strings.linkOpenLabel(), openAction),
						new MenuItem2("", openAction), new MenuItem2(Strings.linkOtherLabel(), new LinkOtherAction(this.url)));
			}
		} else if (this.kind == 1) {
			TerrainMidlet.instance.platformRequest(this.url);
			TerrainMidlet.instance.notifyDestroyed();
		} else if (this.kind == 2) {
			TerrainMidlet.instance.platformRequest(this.url);
			GameCanvas.clean();
		}
	}
}
