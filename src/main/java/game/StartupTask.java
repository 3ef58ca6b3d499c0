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
		// Any exception is only printed. The form is left as far as the steps got.
		try {
			
			GameCanvas.sendDialog(Strings.loadingText());
			TerrainMidlet.reload();
			GameCanvas.clean();
			// State 3 is set before the three commands are replaced.
			owner.form.state = 3;
			
			(owner.form).leftCommand = new MenuCommand(Strings.saveLabel(), new SaveSlotAction(this));
			(owner.form).centerCommand = new MenuCommand(Strings.optionsLabel(), new OptionsAction());
			(owner.form).rightCommand = new MenuCommand(Strings.exitLabel(), new ExitAction(this));

		} catch (final Exception v) {
			v.printStackTrace();
		}
	}
	private SubmitFormAction owner;
}
