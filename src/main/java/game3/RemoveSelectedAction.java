/*
 * Removes the list's selected entry when its index is in range, then recomputes the scroll limit.
 */
package game3;

final class RemoveSelectedAction implements Action {
    private ListScreen screen;

    RemoveSelectedAction(ListScreen screen) {
        this.screen = screen;
    }

    @Override
    public final void run() {
        int selected = this.screen.list.selectedIndex;
        ScrollList list;
        if (selected >= 0 && selected < this.screen.list.items.size()) {
            list = this.screen.list;
            list.items.removeElementAt(list.selectedIndex);
        }

        list = this.screen.list;
        // Rows are 40 pixels high and 100 pixels of screen are reserved; for example, 10 rows on a
        // 320-high screen give 400 − 220 = 180, and a short list gives a negative value.
        list.maxScroll = list.items.size() * 40 - (GameCanvas.hieght - 100);
    }
}
