/*
 * Clears the panel's swiped flag and sends one server request chosen by the panel's mode.
 * Non-positive modes request page type -mode at the current pageIndex, mode 3 requests all, mode 5
 * requests a filtered list for the selection screen's selected id, and any other mode requests by
 * page index.
 */
package game3;

final class ApplyResultAction implements Action {

	private ItemListScreen panel;

	ApplyResultAction(ItemListScreen panel) {
		this.panel = panel;
	}

	@Override
	public final void run() {
		this.panel.swiped = false;
		// Example: mode -2 requests page type 2 and returns before any loading dialog is shown,
		// unlike the other three branches.
		if (panel.mode <= 0) {
			GameClient.getInstance().requestPage((byte) (-panel.mode),
					panel.pageIndex);
			return;
		}

		if (this.panel.mode == 3) {
			GameClient.getInstance().requestAll(true,
					-1);
			GameCanvas.sendDialogWating(Strings.loadingText());
			return;
		}
		if (this.panel.mode == 5) {
			GameClient.getInstance().requestFiltered((byte) this.panel.pageIndex,
					SelectionScreen.instance.selected.id);
			GameCanvas.sendDialogWating(Strings.loadingText());
			return;
		}
		GameClient.getInstance().requestIndex(this.panel.pageIndex);

		GameCanvas.sendDialogWating(Strings.loadingText());
	}
}
