/*
 * Deletes the guide's selected item when its index is in range, then recomputes the guide's scroll
 * limit.
 */
package game4;

final class RemoveItemAction implements Callback {
	private ScreenHolder holder;

	RemoveItemAction(ScreenHolder holder) {
		this.holder = holder;
	}

	@Override
	public final void run() {
		int index = this.holder.guide.selectedIndex;
		if (index >= 0 && index < this.holder.guide.items.size()) {
			this.holder.guide.items.removeElementAt(this.holder.guide.selectedIndex);
		}
		Guide guide = this.holder.guide;
		// Runs even when nothing was removed; with 40-pixel rows, 10 items on a 320-pixel screen
		// give 400 - 220 = 180, and short lists give a negative value.
		guide.maxScroll = guide.items.size() * 40 - (GameCanvas.hieght - 100);
	}
}
