package game2;

import java.util.Vector;

/*
 * ShowMenuAction -- opens the context menu with the two given items,
 * preceded by an invite item when the selected item's description
 * starts with the owner prefix.
 */
final class ShowMenuAction implements Action {
    final ItemListScreen2 screen;

    final private MenuItem firstItem;
    final private MenuItem secondItem;

    ShowMenuAction(final ItemListScreen2 outer, final MenuItem cmd1, final MenuItem cmd2) {
        this.screen = outer;
        this.firstItem = cmd1;
        this.secondItem = cmd2;
    }

    @Override
	public final void run() {
        final Vector items = new Vector();
        // Needs a selected item with a non-null description.
        if (this.screen.getSelectedItem().description.startsWith(Strings.ownerPrefix())) {
            // When present, the invite item comes first, so it takes index 0.
            items.addElement(new MenuItem(Strings.inviteText(), new InviteAction(this)));
        }
        items.addElement(this.firstItem);
        items.addElement(this.secondItem);
        // Focus starts on the first entry.
        GameCanvas.field_34.showMenu(items, 0);
    }
}
