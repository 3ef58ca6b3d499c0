/*
 * Closes the dialog and switches a LoginScreen from its login panel to its password panel, taking
 * the password panel's soft key as the right item. The screen is reached through the
 * SubmitLoginAction given at construction.
 */
package game3;

final class ShowFieldAction implements Action {

	private SubmitLoginAction action;

	ShowFieldAction(SubmitLoginAction action) {
		this.action = action;
	}

	@Override
	public final void run() {
		GameCanvas.clean();
		LoginScreen screen = this.action.screen;
		screen.selectedIndex = 1;
		screen.loginPanel.enabled = false;
		screen.passwordPanel.enabled = true;
		screen.rightItem = screen.passwordPanel.softKey;
	}
}
