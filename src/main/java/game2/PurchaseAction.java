/*
 * Sends a buy request for the selected slot when the player's money covers its price; otherwise it
 * shows a not-enough-money dialog.
 */
package game2;

 final class PurchaseAction implements Action{

	@Override
	public final void run() {

		if (TerrainMidlet.myInfo.money >= SlotSelectScreen.prices[SlotSelectScreen.selectedIndex]) {
			// The item index is the selection minus slotCount, so the first entry after the slots
			// maps to 0. The byte cast keeps only the low 8 bits.
			GameClient.getInstance().buyItem(
					(byte)(SlotSelectScreen.selectedIndex - SlotSelectScreen.slotCount),
					(byte) 0);
			GameCanvas.showMessage(Strings.buyingMessage());
		} else {
			GameCanvas.sendDialog(Strings.notEnoughMoney());
		}
	}
}
