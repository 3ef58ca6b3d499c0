/*
 * Opens the shared input dialog to rename the selected list entry, refusing while
 * GameCanvas.busyCount is positive. An out-of-range selection does nothing, and setting
 * inputSystem routes keys to the dialog.
 */
package game4;

final class RenameItemAction implements Callback {
	final ItemListScreen screen;

	RenameItemAction(ItemListScreen screen) {
		this.screen = screen;
	}

	@Override
	public final void run() {
		if (this.screen.selectedIndex >= 0 && this.screen.selectedIndex < this.screen.items.size()) {
			if (GameCanvas.busyCount > 0) {
				GameCanvas.sendDialog(Strings.cannotRenameNow());
				return;
			}

			PlayerData p = (PlayerData) this.screen.items.elementAt(this.screen.selectedIndex);
			GameCanvas.fromInput.show(Strings.renamePrefix() + p.name + ":", new RenameConfirmAction(this), new RenameCancelAction(), 0);
			GameCanvas.inputSystem = GameCanvas.fromInput;
		}
	}
}
