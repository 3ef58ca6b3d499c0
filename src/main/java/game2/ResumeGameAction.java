package game2;

/*
 * ResumeGameAction -- clears the canvas, moves the login screen's focus to
 * the password field, disables the user field, enables the password field
 * and shows the password field's item as the right soft key.
 */
final class ResumeGameAction implements Action
{
	private LoginAction login;

    ResumeGameAction(final LoginAction outer) {
        this.login = outer;
    }

    @Override
	public final void run() {
        GameCanvas.clean();
        final LoginScreen loginScreen = this.login.screen;
        // Index 1 must match the flags set below, where only the password field is enabled.
        loginScreen.focusIndex = 1;
        loginScreen.userField.enabled = false;
        loginScreen.passField.enabled = true;
        loginScreen.rightItem = loginScreen.passField.item;
    }
}
