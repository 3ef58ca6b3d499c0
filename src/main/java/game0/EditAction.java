package game0;

/**
 * Item shop popup entry: buys the selected item with the first currency.
 */
final class EditAction implements Action {
    private final CheckStatusAction owner;

    EditAction(CheckStatusAction owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        this.owner.screen.buyItem((byte) 0, (byte) ShopScreen2.selectedIndex(), ShopScreen2.amount);
    }
}
