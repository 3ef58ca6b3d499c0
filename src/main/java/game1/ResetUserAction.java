/*
 * Opens the ItemListScreen3 wait dialog, then clears its static animating flag.
 */
package game1;

final class ResetUserAction implements Action {
    private ItemListScreen3 owner;

    ResetUserAction(ItemListScreen3 owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        ItemListScreen3.openWaitDialog();
        ItemListScreen3.animating = false;
    }
}
