/*
 * Outside a dialog, asks the menu to close; inside one, leaves the dialog, clears the selected
 * item's maxStack and restores actionCommand as centre command.
 */
package game1;

final class UnitCallback implements Action {
    private ItemListMenu menu;

    UnitCallback(ItemListMenu menu) {
        this.menu = menu;
    }

    @Override
    public final void run() {
        if (!menu.inDialog) {
            menu.closeRequested = true;
        } else {
            menu.inDialog = false;
            ItemStats item = menu.getSelectedItem();
            item.maxStack = 0L;
            menu.centerCommand = menu.actionCommand;
        }
    }
}
