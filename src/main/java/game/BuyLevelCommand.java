/*
 * Buys the level in the selected character-screen slot when the player's money covers that slot's
 * price; otherwise shows a not-enough-money dialog.
 */
package game;

final class BuyLevelCommand implements Action {

	@Override
	public final void run() {
		if (TerrainMidlet.myInfo.money >= CharacterSelectScreen.prices[CharacterSelectScreen.selectedSlot]) {
			// Level ids follow the character slots, so slot 5 with slotCount 3 requests level 2.
			byte levelId = (byte) (CharacterSelectScreen.selectedSlot
					- CharacterSelectScreen.slotCount);
			Engine.getInstance().requestPurchase(levelId, (byte) 0);
			GameCanvas.showMessage(Strings.purchaseSentMessage());
		} else {
			GameCanvas.sendDialog(Strings.notEnoughMoneyMessage());
		}
	}
}
