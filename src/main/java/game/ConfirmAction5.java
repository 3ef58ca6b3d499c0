/*
 * Switches an item menu screen into state 1 with processing on, clears every item's mark, and
 * picks the left command from the selected item's slots, removing the right command.
 */
package game;

final class ConfirmAction5 implements Action {

    private ItemMenuScreen screen;
    private final MenuCommand confirm;
    private final MenuCommand delete4;
    private final MenuCommand merge2;

    ConfirmAction5(ItemMenuScreen itemStrengthScreen, MenuCommand confirm, MenuCommand delete4, MenuCommand merge2) {
        this.screen = itemStrengthScreen;
        this.confirm = confirm;
        this.delete4 = delete4;
        this.merge2 = merge2;
    }

    @Override
    public final void run() {
        this.screen.processing = true;
        this.screen.state = 1;
        for (int i = 0; i < screen.items.size(); i++) {
            ((Item) screen.items.elementAt(i)).markTime = 0L;
            ((Item) screen.items.elementAt(i)).marked = false;
        }
        final Item item = screen.selectedItem;
        // -1 marks an empty slot: both filled gives confirm, only the second filled gives delete4,
        // and only the first filled or neither gives merge2.
        if (item.secondSlot != -1 && item.firstSlot != -1) {
            screen.leftCommand = this.confirm;
        } else if (item.firstSlot == -1 && item.secondSlot != -1) {
            screen.leftCommand = this.delete4;
        } else {
            screen.leftCommand = this.merge2;
        }
        screen.rightCommand = null;
    }
}
