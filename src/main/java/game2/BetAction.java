/*
 * Reads the quantity typed into the shared input dialog and stores it on the item menu. It then
 * asks the player to confirm buying that many at the money or gold price, running ConfirmBuyAction
 * on yes.
 */
package game2;

 class BetAction implements Action {

	private ItemMenuScreen dialog;

	public BetAction(ItemMenuScreen dialog) {
		this.dialog = dialog;
	}

	@Override
	public void run() {
		try {
			// Values below 1 are raised to 1, and text that does not parse ends in the catch,
			// which also uses 1; for example, "0" and "abc" both give a quantity of 1.
			int i = Integer.parseInt(GameCanvas.fromInput.input.getText());
			if (i < 1)
				i = 1;
			dialog.firstIndex = i;
		} catch (Exception e) {
			dialog.firstIndex = 1;
		}
		GameCanvas.clean();
		// A noSelection of 0 picks the money price with its suffix; any other value picks the gold
		// price.
		final String priceStr = dialog.noSelection == 0 ? dialog.priceInfo.moneyPrice + Strings.moneySuffix()
				: dialog.priceInfo.goldPrice + Strings.goldSuffix();
		GameCanvas.sendYesNo(
				Strings.buyQuestion()+" "
						+ dialog.firstIndex + " cái với giá "
						+ priceStr + "?",
				new ConfirmBuyAction (
						dialog));
	}
}
