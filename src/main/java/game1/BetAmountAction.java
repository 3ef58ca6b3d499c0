/*
 * Reads a quantity from the shared input box, stores it on the item screen and asks the player to
 * confirm buying the selected item.
 */
package game1;

class BetAmountAction implements Action {
	private ItemMenuScreen screen;

	public BetAmountAction(ItemMenuScreen screen) {
		this.screen = screen;
	}

	@Override
	public void run() {
		try {
			// Text that does not parse lands in the catch and becomes 1, and "0" or "-5" are
			// clamped to 1, so the quantity is at least 1.
			int amount = Integer.parseInt(GameCanvas.fromInput.menu.getText());
			if (amount < 1) {
				amount = 1;
			}

			screen.sortMode = amount;
		} catch (Exception e) {
			screen.sortMode = 1;
		}

		GameCanvas.clean();
		StringBuilder builder;
		String suffix;
		// A pendingIndex of 0 picks the first price and currency; any other value picks the
		// second.
		if (screen.pendingIndex == 0) {
			builder = new StringBuilder();
			builder.append(screen.selectedItem.firstPrice);
			suffix = Strings.firstCurrency();
		} else {
			builder = new StringBuilder();
			builder.append(screen.selectedItem.secondPrice);
			suffix = Strings.secondCurrency();
		}
		String price = builder.append(suffix).toString();

		GameCanvas.sendYesNo(
				Strings.buyPrompt() + " " + screen.sortMode + " cái với giá " + price + "?",
				new ConfirmBuyAction(screen));
	}
}
