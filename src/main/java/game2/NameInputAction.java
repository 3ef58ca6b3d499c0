/*
 * Reads the shared input form: empty text shows a notice whose action restores the input;
 * otherwise the text goes into fields[1], and the form is reopened with labels[2], a confirm
 * action holding the fields and a cancel action holding this object.
 */
package game2;

final class NameInputAction implements Action {

	final InputCallbackAction owner;

	private final String[] fields;

	private final String[] labels;

	NameInputAction(InputCallbackAction owner, String[] fields, String[] labels) {
		this.owner = owner;
		this.fields = fields;
		this.labels = labels;
	}

	@Override
	public final void run() {
		if (GameCanvas.fromInput.textField.getText().equals("")) {
			GameCanvas.field_1(Strings.emptyInputText(), new RestoreInputAction());
		} else {
			this.fields[1] = GameCanvas.fromInput.textField.getText();
			GameCanvas.fromInput.show(this.labels[2], new PasswordConfirmAction(this.fields), new PasswordCancelAction(this), 2);
		}
	}
}
