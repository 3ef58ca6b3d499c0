/*
 * Accepts the first of two text fields. Empty text gets an alert; otherwise the text is stored in
 * fieldValues[0] and the shared input box is reopened for labels[1].
 */
package game2;

final class InputCallbackAction implements Action {
	final LobbyMenu host;

	private final String[] fieldValues;

	private final String[] labels;

	InputCallbackAction(LobbyMenu host, String[] fieldValues, String[] labels) {
		this.host = host;
		this.fieldValues = fieldValues;
		this.labels = labels;
	}

	@Override
	public final void run() {
		if (GameCanvas.fromInput.input.getText().equals("")) {
			GameCanvas.showAlert(Strings.emptyInputMessage(), new ErrorAction());
			return;
		}
		this.fieldValues[0] = GameCanvas.fromInput.input.getText();
		// The same fieldValues and labels arrays are passed on, so NameInputAction sees the value
		// just stored.
		GameCanvas.fromInput.show(this.labels[1], new NameInputAction(this, this.fieldValues, this.labels),
				new RefreshAction2(this), 2);
		GameCanvas.inputSystem = GameCanvas.fromInput;
	}
}
