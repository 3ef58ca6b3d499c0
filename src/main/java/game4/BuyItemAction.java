/*
 * Reads a purchase quantity from the shared text input, then asks the player to confirm buying the
 * selected item at its price, handing the list to ConfirmBuyAction.
 */
package game4;

class BuyItemAction implements Callback {
	private ItemListScreen5 list;

	public BuyItemAction(ItemListScreen5 list) {
		this.list = list;
	}

	@Override
	public void run() {
		try {
			// Text that does not parse, or a value below 1, falls back to 1: "abc" and "0" both
			// give 1, while "5" stays 5.
			this.list.initialIndex = Integer.parseInt(GameCanvas.fromInput.textPanel.getText());
			if (this.list.initialIndex < 1) {
				this.list.initialIndex = 1;
			}
		} catch (Exception ex) {
			this.list.initialIndex = 1;
		}
		GameCanvas.clean();
		final StringBuilder builder;
		String unit;
		// lastClick 0 picks the primary price and currency; any other value picks the secondary
		// pair.
		if (this.list.lastClick == 0) {
			builder = new StringBuilder().append(this.list.selectedItem.primaryPrice);
			unit = Strings.primaryCurrency();
		} else {
			builder = new StringBuilder().append(this.list.selectedItem.secondaryPrice);
			unit = Strings.secondaryCurrency();
		}
		final String price = builder.append(unit).toString();
		GameCanvas.sendYesNo(Strings.buyQuantityPrefix() + " " + this.list.initialIndex
				+ " c\u00e1i v\u1edbi gi\u00e1 " + price + "?", new ConfirmBuyAction(this.list));
	}
}
