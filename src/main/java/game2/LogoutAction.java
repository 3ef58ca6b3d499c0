/*
 * Sends request 1 with -1 to the server, clears the menu's selections, then clears the canvas.
 */
package game2;

final class LogoutAction implements Action {

	private ItemMenu menu;

	LogoutAction(ItemMenu menu) {
		this.menu = menu;
	}

	@Override
	public final void run() {
		GameClient.getInstance().sendRequest((byte) 1, (byte) -1,
				null, null);
		menu.clearSelections();
		GameCanvas.clean();
	}
}
