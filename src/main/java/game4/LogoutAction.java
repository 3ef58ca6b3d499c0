/*
 * Sends command 1 with argument -1 and no data, resets the screen's item timers, then runs the
 * canvas clean-up.
 */
package game4;

final class LogoutAction implements Callback {
	private ItemListScreen4 screen;

	@Override
	public final void run() {
		Network.getInstance().sendCommand((byte) 1, (byte) -1, null, null);
		this.screen.resetItemTimers();
		GameCanvas.clean();
	}

	LogoutAction(ItemListScreen4 screen) {
		this.screen = screen;
	}
}
