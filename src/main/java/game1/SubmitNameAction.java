/*
 * Submits the typed name with a waiting dialog; a name under 4 characters only shows an error.
 */
package game1;

final class SubmitNameAction implements Action {
	@Override
	public final void run() {
		if (GameCanvas.fromInput.textField.getText().length() < 4) {
			GameCanvas.sendDialog(Strings.nameTooShortText());
			return;
		}
		GameCanvas.sendDialogWating(Strings.submittingText());
		GameProgress.getController().sendName(GameCanvas.fromInput.textField.getText());
	}
}
