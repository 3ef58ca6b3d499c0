/*
 * Shows a popup holding the two menu items given at construction, in that order, with 0 as the
 * second argument to show.
 */
package game2;

import java.util.Vector;

final class ShowOptionsAction implements Action {

	private final MenuItem first;
	private final MenuItem second;

	ShowOptionsAction(MenuItem first, MenuItem second) {
		this.first = first;
		this.second = second;
	}

	@Override
	public final void run() {
		Vector<MenuItem> items = new Vector<MenuItem>();
		items.addElement(this.first);
		items.addElement(this.second);
		GameCanvas.popupMenu.show(items, 0);
	}
}
