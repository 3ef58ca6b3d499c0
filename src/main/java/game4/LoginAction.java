/*
 * Checks the login form and then either shows the server-selection state or starts the game task
 * on a new thread. Username is lowercased and trimmed; the password is used as typed.
 */
package game4;

final class LoginAction implements Callback {
	final LoginScreen screen;

	@Override
	public final void run() {
		try {
			String username = this.screen.usernameField.getText().toLowerCase().trim();
			String password = this.screen.passwordField.getText();

			if (username.equals("")) {
				GameCanvas.sendDialog(Strings.textEnterUsername());
				return;
			}
			if (password.equals("")) {
				// The alert becomes the active input system so its OK action receives input.
				GameCanvas.alertDialog.show(Strings.textEnterPassword(), null, new MenuItem2("OK", new PasswordAlertOkAction(this)),null);
				GameCanvas.inputSystem = GameCanvas.alertDialog;
				return;
			}

			String[] entries = PathWalker.entryNames;
			if (entries != null && entries.length != 0) {
				this.screen.screenState = 3;
				// Restores the saved server choice from the "mcntn_data" record; a negative value
				// falls back to the first entry.
				this.screen.selectedIndex = MathUtils.loadFirstByte("mcntn_data");
				if (this.screen.selectedIndex < 0) {
					this.screen.selectedIndex = 0;
				}
				this.screen.leftCommand = new MenuItem2(Strings.labelOk(), new ReloadAction(this));
				this.screen.centerCommand = new MenuItem2(Strings.textQuit(), new QuitAction());
				this.screen.rightCommand = new MenuItem2(Strings.textSelectServer(), new ServerListAction(this));
			} else {
				// With no server entries the game task starts at once on its own thread.
				new Thread(new StartGameTask(this)).start();
				this.screen.selectedIndex = 0;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	LoginAction(LoginScreen screen) {this.screen = screen;}
}
