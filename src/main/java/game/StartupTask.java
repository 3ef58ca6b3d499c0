/*
 * Runs in the background: shows a loading dialog, reloads the midlet, then puts the owner's form
 * in state 3 with options and exit commands. The save command is added only when the reload
 * completes without an exception.
 */
package game;

final class StartupTask implements Runnable {
	
	static SubmitFormAction getOwner(StartupTask v) {
		return v.owner;
	}

	StartupTask(SubmitFormAction owner) {
		super();
		this.owner = owner;
	}

	@Override
	public final void run() {
		// On an exception it is printed, and the form gets state 3 with the options and exit
		// commands.
		try {
			
			GameCanvas.sendDialog(Strings.loadingText());
			TerrainMidlet.reload();
			// The loading dialog is cleared before the commands are set, on both the success and
			// the exception path.
			GameCanvas.clean();
			owner.form.state = 3;
			
			(owner.form).leftCommand = new MenuCommand(Strings.saveLabel(), new SaveSlotAction(this));
			(owner.form).centerCommand = new MenuCommand(Strings.optionsLabel(), new OptionsAction());
			(owner.form).rightCommand = new MenuCommand(Strings.exitLabel(), new ExitAction(this));

		} catch (final Exception v) {
			v.printStackTrace();
			GameCanvas.clean();
			owner.form.state = 3;
			(owner.form).centerCommand = new MenuCommand(Strings.optionsLabel(), new OptionsAction());
			(owner.form).rightCommand = new MenuCommand(Strings.exitLabel(), new ExitAction(this));
		}
	}
	private SubmitFormAction owner;
}
