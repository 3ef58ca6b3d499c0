/*
 * Removes the selected entry when its index is in range, then recomputes maxScroll.
 */
package game;

final class RemoveItemCommand implements Action {

	private ListOptionsCommand owner;

	RemoveItemCommand(ListOptionsCommand view) {
		this.owner = view;
	}

	@Override
	public final void run() {
		int selected = this.owner.screen.selectedIndex;
		if (selected >= 0 && selected < this.owner.screen.items.size()) {
			this.owner.screen.items.removeElementAt(selected);
		}
		// Rows are 40 pixels with 100 reserved, so 3 items on a 320-pixel screen give 120 - 220 =
		// -100.
		this.owner.screen.maxScroll = this.owner.screen.items.size() * 40 - (GameCanvas.hieght - 100);
	}
}
