/*
 * Handles one step of text input. Empty text opens a confirm dialog instead. Otherwise the text is
 * stored in values[0]; for the gift code key it is sent at once, and for any other key a second
 * prompt opens with hints[1] and submits through SubmitAction.
 */
package game2;

final class TextInputAction implements Action {

	private final String[] values;
	private final String key;
	private final String[] hints;

	TextInputAction(String[] values, String key, String[] hints) {
		this.values = values;
		this.key = key;
		this.hints = hints;
	}

	@Override
	public final void run() {
		if (GameCanvas.fromInput.field.getText().equals("")) {
			GameCanvas.showConfirmDialog(Strings.confirm(), new RestoreInputAction2());
			return;
		}
		// values is the same array passed on to SubmitAction, so the first answer is kept for the
		// second step.
		values[0] = GameCanvas.fromInput.field.getText();
		if (key.equals(" giftcode")) {
			GameClient.getInstance().sendGiftCode(key,
					values[0], "");
			GameCanvas.sendDialog(Strings.done());
			return;
		}
		GameCanvas.fromInput.prompt(this.hints[1], new SubmitAction(this.values,
				this.key), new CancelInputAction(), 1);
		GameCanvas.inputSystem = GameCanvas.fromInput;
	}
}
