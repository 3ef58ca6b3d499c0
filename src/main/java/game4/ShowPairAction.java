/*
 * Shows exactly the two menu items given at construction, first then second, as a menu opened with
 * option 0.
 */
package game4;

import java.util.Vector;

final class ShowPairAction implements Callback {
	private final MenuItem2 first;
	private final MenuItem2 second;

	@Override
	public final void run() {
		Vector items = new Vector();
		items.addElement(this.first);
		items.addElement(this.second);
		GameCanvas.itemMenu.showMenu(items, 0);
	}

	ShowPairAction(MenuItem2 first, MenuItem2 second) {
		this.first = first;
		this.second = second;
	}
}
