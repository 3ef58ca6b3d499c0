/*
 * Shows the shared input dialog in input mode 1 with a prompt and confirm and cancel actions, then
 * makes it the active input system.
 */
package game;

final class OpenInputCommand implements Action {

	final HostOptionsCommand owner;

	OpenInputCommand(HostOptionsCommand owner) {
		this.owner = owner;
	}

	@Override
	public final void run() {
		GameCanvas.fromInput.show(Strings.inputPrompt(), new ConfirmInputCommand(this), new CancelInputCommand(), 1);
		GameCanvas.inputSystem = GameCanvas.fromInput;
	}
}
