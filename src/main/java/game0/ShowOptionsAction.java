/*
 * Opens a scroll list of commands for the owner's selected item. The list holds the two given menu
 * items. A submenu entry, built around this action, comes first when the item name starts with the
 * configured prefix.
 */
package game0;

import java.util.Vector;

final class ShowOptionsAction implements Action {
    final ItemListPanel owner;

	private final MenuItem2 primary;
    private final MenuItem2 secondary;

	ShowOptionsAction(final ItemListPanel owner, final MenuItem2 primary, final MenuItem2 secondary) {
		this.owner = owner;
        this.primary = primary;
        this.secondary = secondary;
	}

	@Override
	public final void run() {
        final Vector commands = new Vector();
        if (owner.getSelectedItem().name.startsWith(Strings.namePrefix())) {
            commands.addElement(new MenuItem2(Strings.subMenuText(), new SubMenuAction(this)));
        }
        commands.addElement(primary);
        commands.addElement(secondary);
        
        GameCanvas.scrollList.open(commands, 0);
    }
}
