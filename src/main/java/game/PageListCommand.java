/*
 * Builds an option menu with one numbered page entry per item of screen2, each entry selecting its
 * own page index.
 */
package game;

import java.util.Vector;

final class PageListCommand implements Action {

	final ItemListScreen2 screen2;

	PageListCommand(ItemListScreen2 screen2) {
		this.screen2 = screen2;
	}

	@Override
	public final void run() {
		Vector options = new Vector();
		for (int i = 0; i < this.screen2.items.size(); i++) {
			// Labels count from 1 while the index passed on counts from 0, so entry "2" selects
			// page 1.
			final int page = i;
			options.addElement(new MenuCommand(Strings.pageLabel() + " " + (i + 1), new SelectPageCommand(this, page)));
		}
		GameCanvas.optionMenu.show(options, 0);
	}
}
