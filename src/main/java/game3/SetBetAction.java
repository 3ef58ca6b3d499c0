/*
 * Reads a quantity from the input field and forces it to at least 1; text that does not parse also
 * gives 1. It then asks to confirm buying that many.
 */
package game3;

class SetBetAction implements Action {
    private ItemListScreen5 screen;

    public SetBetAction(ItemListScreen5 screen) {
        this.screen = screen;
    }

    @Override
    public void run() {
        int quantity;
        try {
            quantity = Integer.parseInt(GameCanvas.fromInput.closeButton.getText());
            if (quantity < 1) {
                quantity = 1;
            }

            this.screen.quantity = quantity;
        } catch (Exception e) {
            this.screen.quantity = 1;
        }

        GameCanvas.clean();
        // Currency 0 shows the money price and any other value shows the coin price; the price
        // shown is the item's own, not multiplied by the quantity.
        GameCanvas.sendYesNo(Strings.buyPrompt() + " " + this.screen.quantity + " cái với giá " + (this.screen.currency == 0 ? this.screen.item.moneyPrice + Strings.moneyUnit() : this.screen.item.coinPrice + Strings.coinUnit()) + "?", new ConfirmBuyAction(this.screen));
    }
}
