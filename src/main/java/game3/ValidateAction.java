/*
 * Requires a password of at least 4 characters, showing an error if shorter, otherwise sends it
 * and shows a waiting dialog.
 */
package game3;

final class ValidateAction implements Action {
	@Override
	public final void run() {
		if (GameCanvas.fromInput.textField.getText().length() < 4)  {
			GameCanvas.sendDialog(Strings.passwordTooShortText());
		} else {
			GameCanvas.sendDialogWating(Strings.pleaseWaitText());

			GameService.getInstance().sendPassword(GameCanvas.fromInput.textField.getText());
		}
	}
}
