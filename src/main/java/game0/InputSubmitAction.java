/*
 * Handles the second input step. An empty entry shows an OK dialog that restores the input.
 * Otherwise the text goes into inputParts[1] and a third prompt opens, titled by labels[2]; it
 * leads to PasswordChangeAction, and cancelling it goes to InputCancelAction.
 */
package game0;

final class InputSubmitAction implements Action {
	final ConfirmInputCommand owner;

	private final String[] inputParts;

	private final String[] labels;

	InputSubmitAction(ConfirmInputCommand owner, String[] inputParts, String[] labels) {
		this.owner = owner;
		this.inputParts = inputParts;
		this.labels = labels;
	}

	@Override
	public final void run() {	
		if (GameCanvas.fromInput.list.getText().equals("")) {
			GameCanvas.showOkDialog(Strings.emptyInputText(), new RestoreInputAction());
			return;
		}
		inputParts[1] = GameCanvas.fromInput.list.getText();
		GameCanvas.fromInput.open(labels[2], new PasswordChangeAction(inputParts), new InputCancelAction(this), 2);
	}
}
