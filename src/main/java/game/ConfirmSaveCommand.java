/*
 * Leaves the shop at once unless an equipped id differs from its saved counterpart, in which case
 * it first offers save or discard.
 */
package game;

final class ConfirmSaveCommand implements Action {

	final ShopScreen screen;

	ConfirmSaveCommand(ShopScreen screen) {
		this.screen = screen;
	}

	@Override
	public final void run() {
		// Stops at the first difference; the loop bound needs equippedIds to be at least as long
		// as savedIds.
		for (int i = 0; i < this.screen.savedIds.length; i++) {
			if (this.screen.equippedIds[i] != this.screen.savedIds[i]) {
				GameCanvas.showConfirmDialog(Strings.unsavedChangesMessage(), new SaveChangesCommand(this),
						new DiscardChangesCommand(this));
				return;
			}
		}
		this.screen.exitShop();
	}
}
