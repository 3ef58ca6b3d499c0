/*
 * First step of a two-prompt input: it keeps the field's text, then reopens the input for the
 * second prompt.
 */
package game;

final class TextInputAction implements Action {
	final MenuScreen owner;
	private final String[] answers;
	private final String[] prompts;

	TextInputAction(final MenuScreen owner, final String[] answers,
			final String[] prompts) {
		this.owner = owner;
		this.answers = answers;
		this.prompts = prompts;
	}

	@Override
	public final void run() {
		// Only an exactly empty string is rejected, so whitespace passes; answers needs one slot
		// and prompts two, and both arrays are shared with the next action.
		if (GameCanvas.fromInput.textField.getText().equals("")) {
			GameCanvas.showDialog(Strings.emptyInputMessage(), new NoMoneyAction());
			return;
		}
		this.answers[0] = GameCanvas.fromInput.textField.getText();
		GameCanvas.fromInput.show(prompts[1],
				new InputSubmitAction(this, answers, prompts),
				new CloseAction2(this), 2);
		GameCanvas.inputSystem = GameCanvas.fromInput;
	}
}
