/*
 * Opens the shared input form with the friend title, a FriendList, a ClearScreenAction2 and 3,
 * then makes that form the active input system.
 */
package game3;

final class OpenFriendListAction implements Action {
	@Override
	public final void run() {
		GameCanvas.fromInput.open(Strings.friendInputTitle(), new FriendList(), new ClearScreenAction2(), 3);
		GameCanvas.inputSystem = GameCanvas.fromInput;
	}
}
