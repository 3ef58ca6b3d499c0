/*
 * Each request carries the fixed byte 1, the chosen price option as a byte, and the selected
 * level's id.
 */
package game2;

/** Gửi request lặp lại theo số lượng đã nhập **/
class RepeatSendAction implements Action {
	final LevelMenuScreen outer;
	private LevelMenuScreen screen;

	public RepeatSendAction(LevelMenuScreen outer, LevelMenuScreen screen) {
		this.outer = outer;
		this.screen = screen;
	}

	@Override
	public void run() {
		// A quantity of 3 sends three identical requests; the level is read at run time.
		for (int i = 0; i < screen.quantity; i++) {
			GameClient.getInstance().sendItemRequest((byte) 1,
					(byte) screen.pendingLevelIndex,
					screen.selectedLevel().id);

		}
	}
}
