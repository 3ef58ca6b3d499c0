package game0;

/**
 * The Xong (done) key of the slot grid: leaves it for the screen it was opened from.
 */
final class SlotDoneAction implements Action {
    private final SlotGridScreen owner;

    SlotDoneAction(SlotGridScreen owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        if (this.owner.parent != null && this.owner.parent != this.owner) {
            this.owner.parent.show();
        } else {
            MainMenu.instance.show();
        }
    }
}
