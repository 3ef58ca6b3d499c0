/*
 * Opens a popup with one numbered entry per item in the menu's items.
 */
package game4;

import java.util.Vector;

final class UseAction implements Callback {
	final MenuScreen pages;

	UseAction(MenuScreen pages) {
		this.pages = pages;
	}

	@Override
	public final void run() {
		Vector<MenuItem2> vector = new Vector<MenuItem2>();
		int number;
		for (int index = 0; index < this.pages.items.size(); index = number) {
			number = index + 1;
			// Labels count from 1 while SelectEntryAction gets the 0-based index: three items give
			// labels 1 to 3 for indices 0 to 2.
			vector.addElement(new MenuItem2(Strings.entryLabel() + " " + number, new SelectEntryAction(this, index)));
		}
		GameCanvas.popupMenu.show(vector, 0);
	}
}
