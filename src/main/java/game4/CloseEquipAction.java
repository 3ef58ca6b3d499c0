/*
 * Closes the equipment screen at once when nothing changed, otherwise asks through a yes/no
 * confirm about the unsaved changes.
 */
package game4;

final class CloseEquipAction implements Callback {
	final EquipScreen screen;

	CloseEquipAction(EquipScreen screen) {
		this.screen = screen;
	}

	@Override
	public final void run() {
		int i = 0;
		while (true) {
			// Compares equippedIds with slotCodes position by position; the first mismatch breaks
			// out to the confirm, and reaching the end closes the screen. equippedIds must be at
			// least as long as slotCodes.
			if (i < this.screen.slotCodes.length) {
				if (this.screen.equippedIds[i] != this.screen.slotCodes[i]) {
					break;
				}
				++i;
			} else {
				this.screen.close();
				return;
			}
		}
		GameCanvas.sendConfirm(Strings.unsavedChangesMessage(), new EquipConfirmYesAction(this), new EquipConfirmNoAction(this));
	}
}
