package game0;

final class RemoveItemAction implements Action {
    private ScreenHolder owner;

    RemoveItemAction(ScreenHolder owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        ItemListScreen3 list = this.owner.screen;
        int index = list.selectedIndex;
        // A selection outside items, such as -1, skips removal but scroll is still reset.
        if (index >= 0 && index < list.items.size()) {
            ItemListScreen3 list1 = this.owner.screen;
            list1.items.removeElementAt(list1.selectedIndex);
        }
        ItemListScreen3 list1 = this.owner.screen;
        // Rows are 40 px: 5 items with hieght 320 give 200 - 220 = -20.
        list1.maxScroll = list1.items.size() * 40 - (GameCanvas.hieght - 100);
    }
}
