package game4;

final class StateToggleAction
implements Callback {
    private ItemListScreen2 target;

    StateToggleAction(ItemListScreen2 screen) {
        this.target = screen;
    }

    /**
     * Outside buying mode this flags the screen closing. Inside it, it clears the item's maxCount
     * and restores the options command.
     */
    @Override
    public final void run() {
        onAction();
    }

    public final void onAction() {
        if (!this.target.buying) {
            this.target.closing = true;
        } else {
            this.target.buying = false;
            this.target.currentItem().maxCount = 0L;
            this.target.current = this.target.optionsCommand;
        }
    }
}
