/*
 * Sets the GridMenuScreen singleton's showOwned flag to whether RoomScreen.mode is 5, then shows
 * it.
 */
package game3;

final class SoundToggleAction implements Action {

	@Override
	public final void run() {
		GridMenuScreen.instance.showOwned = RoomScreen.mode == 5;
		GridMenuScreen.instance.onShow();
	}
}
