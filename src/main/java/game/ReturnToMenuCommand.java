/*
 * Shows the main menu screen.
 */
package game;

final class ReturnToMenuCommand implements Action {

	@Override
	public final void run() {
		MenuScreen.instance.show();
	}
}
