/*
 * Reads the quantity typed into the input dialog and stores it on the grid screen. It then asks a
 * yes/no question whose yes runs BuyItemCommand.
 */
package game;

class ConfirmBetCommand implements Action {

	private ItemGridScreen screen;

	public ConfirmBetCommand(ItemGridScreen screen) {
		this.screen = screen;
	}

	@Override
	public void run() {
		try {
			// Text that isn't a number falls back to 1, and values below 1 are raised to 1, so "0"
			// and "-3" both become 1.
			int bet = Integer.parseInt(GameCanvas.fromInput.panel.getText());
			this.screen.minIndex = bet < 1 ? 1 : bet;
		} catch (Exception e) {
			this.screen.minIndex = 1;
		}
		GameCanvas.clean();

		String priceText;
		// invalidIndex 0 quotes the primary price; any other value quotes the secondary one.
		if (this.screen.invalidIndex == 0) {
			priceText = this.screen.selectedItem.price + Strings.primaryCurrency();
		} else {
			priceText = this.screen.selectedItem.secondaryPrice + Strings.secondaryCurrency();
		}

		GameCanvas.sendYesNo(Strings.buyPrompt() + " " + this.screen.minIndex + " cái với giá " + priceText + "?",
				new BuyItemCommand(this.screen));
	}
}
