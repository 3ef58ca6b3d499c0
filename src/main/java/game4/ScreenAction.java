/*
 * Runs a BauCuaTable menu command chosen by id: 3 calls confirmRoll, 6 calls handleOption, 0
 * starts the game or toggles ready, and other ids do nothing.
 */
package game4;

public class ScreenAction implements Callback {
	private final int actionId;
	private final BauCuaTable screen;

	public ScreenAction(BauCuaTable screen, int id) {
		this.actionId = id;
		this.screen = screen;
	}

	@Override
	public void run() {
		int i = this.actionId;
		if (i != 0) {
			if (i == 3) {
				this.screen.confirmRoll();
			} else if (i == 6) {
				this.screen.handleOption();
			}
		} else if (this.screen.ownerId == TerrainMidlet.myInfo.id) {
			// The owner starts only if RoomScreen.getTotal stays within the player's limit;
			// otherwise a dialog is shown and nothing is sent.
			if (RoomScreen.getTotal(this.screen) > TerrainMidlet.myInfo.limit) {
				GameCanvas.sendDialog(Strings.limitExceeded());
				return;
			}
			Network.getInstance().confirmStart();
		} else if (this.screen.readyState == 0) {
			BauCuaTable b1 = this.screen;
			b1.readyState = (byte) 1;
			b1.refreshMenu();
			GameCanvas.sendDialogWating(Strings.waitingText());
			Network.getInstance().setReady(true);
			BauCuaTable b12 = this.screen;
			// The new middle command reuses id 0, so the next press flips readyState back.
			b12.middleCommand = new MenuItem2("Hủy Sẵn sàng", new ScreenAction(b12, 0));
		} else {
			BauCuaTable screen = this.screen;
			screen.readyState = (byte) 0;
			screen.refreshMenu();
			BauCuaTable b13 = this.screen;
			b13.middleCommand = new MenuItem2("Sẵn sàng", new ScreenAction(b13, 0));
			GameCanvas.sendDialogWating(Strings.waitingText());
			Network.getInstance().setReady(false);
		}
	}
}
