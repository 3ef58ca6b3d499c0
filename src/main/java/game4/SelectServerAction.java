/*
 * Stores the chosen coin value in RoomScreen and sets the info message. It then sends the
 * selection with an empty string.
 */
package game4;

final class SelectServerAction implements Callback {
	private final byte coins;
	private final byte infoIndex;
	private final String infoText;

	@Override
	public final void run() {
		RoomScreen.coins = coins;
		ItemListScreen3.setInfoMessage(infoIndex, infoText);
		Network.getInstance().sendServerSelect(coins, infoIndex, "");
	}

	SelectServerAction(byte coins, byte infoIndex, String infoText) {
		this.coins = coins;
		this.infoIndex = infoIndex;
		this.infoText = infoText;
	}
}
