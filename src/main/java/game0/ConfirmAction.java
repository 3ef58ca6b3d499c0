package game0;

/**
 * The answer of a yes/no question that leaves things as they are: in the item shop it keeps the
 * special item selected for buying, in the item grid it keeps the marked items. Closes the
 * question.
 */
final class ConfirmAction implements Action {
    ConfirmAction(CheckStatusAction owner) {
    }

    ConfirmAction(InventoryScreen2 owner) {
    }

    @Override
    public final void run() {
        GameCanvas.clean();
    }
}
