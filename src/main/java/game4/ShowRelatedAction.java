/*
 * Builds the context menu for the item-list screen from its mode and selection.
 */
package game4;

import java.util.Vector;

final class ShowRelatedAction implements Callback {
	private ItemListScreen screen;

	@Override
	public final void run() {
		Vector items = new Vector();
		// Only mode 2 with a valid selection offers detail and use. Cancel is added only when the
		// source is the current room. Other modes get back and equip, and mode 2 with no valid
		// selection gets use alone.
		if (this.screen.mode != 2 || this.screen.selectedIndex < 0 || this.screen.selectedIndex >= this.screen.items.size()) {
			if (this.screen.mode != 2) {
				items.addElement(this.screen.cmdBack);
				items.addElement(this.screen.cmdEquip);
			} else {
				items.addElement(this.screen.cmdUse);
			}
		} else {
			if (this.screen.source == RoomScreen.current) {
				items.addElement(this.screen.cmdCancel);
			}
			items.addElement(this.screen.cmdDetail);
			items.addElement(this.screen.cmdUse);
		}
		GameCanvas.itemMenu.showMenu(items, 0);
	}

	ShowRelatedAction(ItemListScreen screen) {
		this.screen = screen;
	}
}
