/*
 * Calls ItemListScreen3.reset() and then sets the static ItemListScreen3.active flag to false.
 */
package game;

final class ClearStateAction implements Action {

    private ItemListScreen3 screen;

    ClearStateAction(ItemListScreen3 audioListAction) {
        this.screen = audioListAction;
    }

    @Override
    public final void run() {
        ItemListScreen3.reset();
        ItemListScreen3.active = false;
    }
}
