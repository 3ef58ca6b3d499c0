/*
 * Action that calls onShow again on the shared LobbyMenu instance when run.
 */
package game2;

final class ConfirmAction2 implements Action {

	@Override
	public final void run() {
		LobbyMenu.instance.onShow();
	}

}
