/*
 * Backs out of an ItemMenuScreen: outside quantity mode it flags the screen to close; otherwise it
 * leaves quantity mode, zeroes the selected item's countB and restores actionMenu as leftCommand.
 */
package game;

final class ControllerAction implements Action {
    private ItemMenuScreen target;

    ControllerAction(ItemMenuScreen target) {
        this.target = target;
    }

    @Override
    public final void run() {
        ItemMenuScreen screen = this.target;
        if (!screen.quantityMode) {
            screen.closeRequested = true;
        } else {
            screen.quantityMode = false;
            screen.getSelectedItem().countB = 0L;
            screen = this.target;
            screen.leftCommand = screen.actionMenu;
        }
    }
}
