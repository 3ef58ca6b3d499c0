/*
 * Returns to the lobby by calling its onShow.
 */
package game2;

 final class ReturnToMainAction implements Action {

	@Override
	public final void run() {
		LobbyMenu.instance.onShow();
	}
}
