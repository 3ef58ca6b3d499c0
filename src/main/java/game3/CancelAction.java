/*
 * Gathers the menu's selected items into matching id and amount arrays, clears their selection and
 * sends them to the game service. If any selected item is special, the special-item request is
 * used instead of the regular one.
 */
package game3;

final class CancelAction implements Action {
	private ItemMenu menu;

	CancelAction(ItemMenu menu) {
		this.menu = menu;
	}

	@Override
	public final void run() {
		if (this.menu.items.size() == 0) {
			return;
		}
		this.menu.active = false;

		int size = 0;
		for (int s = 0; s < this.menu.items.size(); s++) {
			if (((Item) this.menu.items.elementAt(s)).selected) {
				// The count is added onto pickCount, so it relies on the reset at the end of the
				// previous run.
				this.menu.pickCount += 1;
			}
		}
		// size is the number of selected items; ids and amounts are filled side by side at index
		// next.
		int[] ids = new int[size = this.menu.pickCount];
		int[] amounts = new int[size];

		int next = 0;
		for (int i = 0; i < this.menu.items.size(); i++) {
			Item item = (Item) this.menu.items.elementAt(i);
			if (item.selected) {
				// A special item contributes its uniqueId cut to int in place of itemId and
				// switches the send path.
				if (item.special) {
					this.menu.active = true;
					ids[next] = ((int) item.uniqueId);
				} else {
					ids[next] = item.itemId;
				}
				amounts[next] = ((int) item.quantity);
				next += 1;
				item.selected = false;
			}
		}

		if (this.menu.active) {
			GameService.getInstance().sendSpecialItems((byte) 0, (byte) this.menu.pickCount, ids, amounts);
		} else {
			// The regular path sends nothing when no item was selected.
			if (size > 0) {
				GameService.getInstance().sendItems((byte) 1, ids, (short) -1, (byte) -1);
			}
		}
		this.menu.pickCount = 0;
	}
}
