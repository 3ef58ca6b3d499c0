package game0;

/**
 * Room list key: joins the selected room.
 */
final class OpenListAction implements Action {
    private final ItemListScreen2 owner;

    OpenListAction(ItemListScreen2 owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        if (ItemListScreen2.items == null || ItemListScreen2.selected < 0 || ItemListScreen2.selected >= ItemListScreen2.items.size()) {
            return;
        }
        ItemInfo room = (ItemInfo) ItemListScreen2.items.elementAt(ItemListScreen2.selected);
        GameCanvas.sendDialogWaiting(Strings.pleaseWait());
        new SelectServerAction(this.owner.level, room.id, room.name).run();
    }
}
