/*
 * When the selected list entry's type is not -1, asks the client to use that item, shows a waiting
 * dialog, resets the level list's scroll and selection, and stores the entry's index in
 * CharacterSelectScreen.mode.
 */
package game2;

final class ItemUseAction implements Action {

    private ListMenu list;

    ItemUseAction(ListMenu lst) {
        list = lst;
    }

    @Override
    public final void run() {
        byte itemType;
        if ((itemType = ((MenuEntry) list.items.elementAt(list.selectedIndex)).type) != -1) {
            GameClient.getInstance().useItem(itemType);
            GameCanvas.sendDialogWating(Strings.waitingText());
            LevelListScreen2.scrollOffset = 0;
            LevelListScreen2.scrollTarget = 0;
            LevelListScreen2.selectedIndex = 0;
            CharacterSelectScreen.mode = ((MenuEntry) list.items.elementAt(list.selectedIndex)).index;
        }
    }
}
