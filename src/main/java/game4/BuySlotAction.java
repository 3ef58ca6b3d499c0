/*
 * Buys the slot picked in SlotScreen if the player's money covers its listed price, otherwise
 * shows a not-enough-money dialog.
 */
package game4;

final class BuySlotAction implements Callback {
	@Override
	public final void run() {
		if (TerrainMidlet.myInfo.money >= SlotScreen.prices[SlotScreen.selectedIndex]) {
			// The index is sent relative to indexOffset, e.g. selectedIndex 5 with offset 2 sends
			// 3.
			Network.getInstance().buySlot((byte) (SlotScreen.selectedIndex - SlotScreen.indexOffset), (byte) 0);
			GameCanvas.showNotice(Strings.buyRequestSentMessage());
		} else {
			GameCanvas.sendDialog(Strings.notEnoughMoneyMessage());
		}
	}
}
