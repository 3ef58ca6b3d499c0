/*
 * Builds and shows a menu for the selected entry of an ItemListScreen3. The two items given at
 * construction are always listed. When the selected item's description starts with the special
 * prefix, a shop entry is added ahead of them. The list goes to GameCanvas.menu.show.
 */
package game3;

import java.util.Vector;

final class LoadMenuAction implements Action {

	final ItemListScreen3 screen;

	private final MenuItem firstItem;
	private final MenuItem secondItem;

	LoadMenuAction(ItemListScreen3 screen, MenuItem first, MenuItem second) {
		this.screen = screen;
		firstItem = first;
		secondItem = second;
	}

	@Override
	public final void run() {
		Vector cmds = new Vector();
		// The optional entry is added first so it leads the list; its ShopListener gets this
		// action as its argument.
		if (screen.getSelectedItem().description.startsWith(Strings.specialPrefix())) {
			cmds.addElement(new MenuItem(Strings.menuOption(), new ShopListener(this)));
		}
		cmds.addElement(firstItem);
		cmds.addElement(secondItem);
		GameCanvas.menu.show(cmds, 0);
	}
}
