/*
 * Clears the canvas, then shows the menu screen if no item is selected, or else re-enters the item
 * list.
 */
package game3;

final class BackOrLeaveAction implements Action {
    @Override
    public final void run() {
        GameCanvas.clean();
        if (ItemListScreen4.selectedItem == null) {
            MenuScreen2.instance.onShow();
        } else {
            ItemListScreen4.instance.onEnter();
        }

    }
}
