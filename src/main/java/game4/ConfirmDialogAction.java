/*
 * When levels are unlocked, leaves the current room behind a wait dialog and clears the dirty
 * flag; otherwise reopens the main menu.
 */
package game4;

final class ConfirmDialogAction implements Callback {
	@Override
	public final void run() {
		if (LevelListScreen.levelsUnlocked) {
			GameCanvas.sendDialog(Strings.pleaseWait());
			Network.getInstance().leaveRoom(TerrainMidlet.myInfo.slot);
			LevelListScreen.dirty = false;
		} else {
			MainMenu.instance.onShow();
		}
	}
}
