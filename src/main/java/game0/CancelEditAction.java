package game0;

/**
 * Item shop popup entry: buys the selected item with the second currency.
 */
final class CancelEditAction implements Action {
    private final CheckStatusAction owner;

    CancelEditAction(CheckStatusAction owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        this.owner.screen.buyItem((byte) 1, (byte) ShopScreen2.selectedIndex(), ShopScreen2.amount);
    }
}
