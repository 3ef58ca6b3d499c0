package game0;

/**
 * No of the item shop's question about a special item (36, 37).
 */
final class CancelConfirmAction implements Action {
    private final CheckStatusAction owner;

    CancelConfirmAction(CheckStatusAction owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        GameCanvas.clean();
        // No to the special item: the shop leaves the quantity selection.
        this.owner.screen.selecting = false;
    }
}
