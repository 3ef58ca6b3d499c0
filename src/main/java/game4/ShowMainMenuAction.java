/*
 * Callback that shows the main menu through its onShow.
 */
package game4;

final class ShowMainMenuAction implements Callback {
	@Override
	public final void run() {
		MainMenu.instance.onShow();
	}
}
