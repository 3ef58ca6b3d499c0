/*
 * Runs when the login form is submitted. An empty user or password is rejected with a dialog.
 * Otherwise, if PathWalker.savedKeys holds entries, the screen switches to state 3 with new soft
 * keys; if not, StartGameTask starts on a new thread.
 */
package game2;

final class LoginAction implements Action {

	final LoginScreen screen;

	LoginAction(LoginScreen screen) {
		this.screen = screen;
	}

	@Override
	public final void run() {
		try {
			// The user name is lowercased and trimmed before the empty check, so input made only
			// of whitespace counts as empty; the password is used exactly as typed.
			String user = this.screen.userField.getText().toLowerCase()
					.trim();
			String pass = this.screen.passField.getText();
			if (user.equals("")) {
				GameCanvas.sendDialog(Strings.emptyUser());
				return;
			}
			if (pass.equals("")) {

				GameCanvas.msgDialog.show(Strings.emptyPass(), null,
						new MenuItem("OK", new ResumeGameAction(this)), null);
				// Routes input to the message dialog shown just above.
				GameCanvas.inputSystem = GameCanvas.msgDialog;
				return;
			}
			if ((null != PathWalker.savedKeys)
					&& (0 != PathWalker.savedKeys.length)) {
				this.screen.state = 3;
				// serverIndex is restored from the first byte of a stored record, and a negative
				// result falls back to 0.
				this.screen.serverIndex = MathUtil.readFirstByte("mcntn_data");
				if (this.screen.serverIndex < 0) {
					this.screen.serverIndex = 0;
				}
				this.screen.leftItem = new MenuItem(Strings.back(),
						new SaveSelectionAction(this));

				this.screen.middleItem = new MenuItem(Strings.options(),
						new ShowHelpAction());

				this.screen.rightItem = new MenuItem(Strings.retry(),
						new LoginRetryAction(this));
			} else {
				Thread t = new Thread(new StartGameTask(this));
				t.start();
				this.screen.serverIndex = 0;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
