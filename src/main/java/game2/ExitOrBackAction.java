/*
 * Clears the canvas, then shows the level list if its items are non-null and the lobby otherwise.
 */
package game2;

 final class ExitOrBackAction implements Action {

	@Override
	public final void run() {
		GameCanvas.clean();
		if (LevelListScreen2.items == null)
			LobbyMenu.instance.onShow();
		else
			LevelListScreen2.instance.onShow();
	}
}
