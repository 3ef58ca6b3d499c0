/*
 * Shows a dialog when EquipScreen holds no items; otherwise marks the slot's confirm as confirmed
 * and resumes ItemListScreen4 with the main menu.
 */
package game4;

final class ConfirmOpenAction implements Callback {
	private SlotAction slot;

	ConfirmOpenAction(SlotAction slot) {
		this.slot = slot;
	}

	@Override
	public final void run() {
		if (EquipScreen.allItems.size() == 0) {
			GameCanvas.sendDialog(Strings.noItemsMessage());
		} else {
			this.slot.confirm.confirmed = true;
			ItemListScreen4.instance.onResume(MainMenu.instance);
		}
	}
}
