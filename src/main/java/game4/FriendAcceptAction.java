/*
 * Opens the URL held in the main menu's subtitle when run.
 */
package game4;

final class FriendAcceptAction implements Callback {
	private MainMenu menu;

	@Override
	public final void run() {
		MainMenu.openUrl(MainMenu.subtitle);
	}

	FriendAcceptAction(MainMenu menu) {
		this.menu = menu;
	}
}
