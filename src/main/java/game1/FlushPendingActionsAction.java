package game1;

final class FlushPendingActionsAction implements Action { private MenuScreen owner;

	FlushPendingActionsAction(MenuScreen owner) { this.owner = owner; }

	@Override
	public final void run() {
		execute();
	}

	public final void execute() {
		// With no items there is nothing to send.
		if (owner.items.size() == 0) {
			return;
		}
		owner.loaded = false;
		for (int i = 0; i < owner.items.size(); i++) {
			if (((ItemStats) owner.items.elementAt(i)).selected) {
				owner.counter++;
			}
		}
		// counter sizes both arrays and is reset to 0 after sending.
		int count = owner.counter;
		int[] ids = new int[count];
		int[] quantities = new int[count];
		int index = 0;
		for (int i = 0; i < owner.items.size(); i++) {
			ItemStats item = (ItemStats) owner.items.elementAt(i);
			if (item.selected) {
				// Unique items are sent by serial, the others by type id
				if (item.unique) {
					owner.loaded = true;
					ids[index] = (int) item.serial;
				} else {
					ids[index] = item.typeId;
				}
				quantities[index] = (int) item.quantity;
				index++;
				// Selection is cleared as each item is queued.
				item.selected = false;
			}
		}
		// Any unique item sends all of them as one batch; otherwise sendItem sends all the ids in one
		// message (none when nothing is selected).
		if (owner.loaded) {
			GameProgress.getController().sendItems((byte) 0, (byte) owner.counter, ids, quantities);
		} else {
			if (count > 0) {
				GameProgress.getController().sendItem((byte) 1, ids, (short) -1, (byte) -1);
			}
		}
		owner.counter = 0;
	}
}
