package game0;

/**
 * Room list key: shows the selected room's players and bet.
 */
final class ShowItemAction implements Action {
    private final ItemListScreen2 owner;

    ShowItemAction(ItemListScreen2 owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        if (ItemListScreen2.items == null || ItemListScreen2.selected < 0 || ItemListScreen2.selected >= ItemListScreen2.items.size()) {
            return;
        }
        ItemInfo room = (ItemInfo) ItemListScreen2.items.elementAt(ItemListScreen2.selected);
        String name = room.name.equals("") ? Strings.itemLabel() + " " + room.id : room.name;
        GameCanvas.sendDialog(name + ": " + room.count + "/" + room.maxCount + ", " + room.price + Strings.currencyUnit());
    }
}
