package game0;

/**
 * The event shop's exchange key: asks how many of the selected item to take; GoldInputAction
 * sends it.
 */
final class PurchaseAction implements Action {
    final ShopScreen target;

    PurchaseAction(ShopScreen target) {
        this.target = target;
    }

    @Override
    public final void run() {
        GameCanvas.fromInput.open(Strings.amountLabel() + ":", new GoldInputAction(this), new CleanScreenAction(), 1);
        GameCanvas.fromInput.list.setText(String.valueOf(this.target.exchangeQuantity));
        GameCanvas.inputSystem = GameCanvas.fromInput;
    }
}
