/*
 * Moves gold from the player into the selected slot of an Assets object. The amount is the one
 * typed in GameCanvas.fromInput, or 1 when the entry is empty.
 */
package game4;

final class GiveGoldAction implements Callback {
	private Assets assets;

	GiveGoldAction(Assets assets) {
		this.assets = assets;
	}

	@Override
	public void run() {
		try {
			if (GameCanvas.fromInput.inputField.getText() != null) {
				if (GameCanvas.fromInput.inputField.getText().equals("")) {
					if (TerrainMidlet.myInfo.gold > 0) {
						Assets a1 = this.assets;
						a1.amounts[a1.selected] = (short) (a1.amounts[a1.selected] + 1);
						TerrainMidlet.myInfo.gold--;
						this.assets.totals[this.assets.selected]++;
						this.assets.changed[this.assets.selected] = 1;
					}
					if (TerrainMidlet.myInfo.gold == 0) {
						for (int i = 0; i < 5; i++) {
							this.assets.pending[i] = 0;
						}
					}
				} else {
					// Text that is not a number or lies outside the short range throws
					// NumberFormatException and changes nothing; a negative amount or one above
					// the gold held is skipped. Example: gold 10 and input 4 leave gold 6.
					short amount = Short.parseShort(GameCanvas.fromInput.inputField.getText());
					if (amount >= 0 && TerrainMidlet.myInfo.gold >= amount) {
						Assets a2 = this.assets;
						a2.amounts[a2.selected] = (short) (a2.amounts[a2.selected] + amount);
						TerrainMidlet.myInfo.gold -= amount;
						this.assets.totals[this.assets.selected] += amount;
						this.assets.changed[this.assets.selected] = 1;
					}
					if (TerrainMidlet.myInfo.gold == 0) {
						for (int i2 = 0; i2 < 5; i2++) {
							this.assets.pending[i2] = 0;
						}
					}
				}
			}
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
	}
}
