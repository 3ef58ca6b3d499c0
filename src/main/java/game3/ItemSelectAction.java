/*
 * Menu action that sends the selected entry's type through GameController, shows a waiting dialog,
 * resets ItemListScreen4's scroll and selection, and stores the entry's level in RoomScreen.mode.
 * Entries whose type is -1 do nothing.
 */
package game3;

final class ItemSelectAction implements Action {

    ItemSelectAction(ItemListScreen2 owner_) {
        owner = owner_;
    }

    @Override
    public final void run() {
        byte type = ((ListItem) owner.items.elementAt(owner.selectedIndex)).type;
        if (type == -1) {
            return;
        } else {
            GameController.getInstance().selectType(type);
            GameCanvas.sendDialogWating(Strings.waitingText());
            ItemListScreen4.scrollOffset = 0;
            ItemListScreen4.scrollTarget = 0;
            ItemListScreen4.selectedIndex = 0;
            RoomScreen.mode = ((ListItem) owner.items
                                      .
                                      elementAt(owner.selectedIndex)).
                    level;
            return;
        }
    }

    private ItemListScreen2 owner;

}
