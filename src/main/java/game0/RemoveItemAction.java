/*
 * Removes the selected row from the ItemListScreen3 held by the ScreenHolder, then recomputes its
 * maxScroll from the remaining row count.
 */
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
        // A selection of -1, or any index on an empty list, skips the removal, but maxScroll is
        // still recomputed.
        if (index >= 0 && index < list.items.size()) {
            list.items.removeElementAt(list.selectedIndex);
        }
        // Rows are 40 px: 5 items with screenHeight 320 give 200 - 220 = -20.
        list.maxScroll = list.items.size() * 40 - (GameCanvas.screenHeight - 100);
    }
}
