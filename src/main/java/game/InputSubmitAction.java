/*
 * Handles submitting the text field: empty text shows a dialog that restores the input, while any
 * other text is stored in answers[1] and the next prompt, prompts[2], is opened as step 2 with
 * confirm and submit callbacks.
 */
package game;

final class InputSubmitAction implements Action {
    final TextInputAction owner;
    private final String[] answers;
    private final String[] prompts;

    InputSubmitAction(TextInputAction owner, String[] answers, String[] prompts) {
        this.owner = owner;
        this.answers = answers;
        this.prompts = prompts;
    }

    @Override
    public final void run() {
        if (GameCanvas.fromInput.textField.getText().equals("")) {
            GameCanvas.showDialog(Strings.emptyInputMessage(), new RestoreInputAction());
        } else {
            // The same answers array is handed to NameConfirmAction, so the text stored here is
            // what it receives.
            this.answers[1] = GameCanvas.fromInput.textField.getText();
            GameCanvas.fromInput.showInput(this.prompts[2], new NameConfirmAction(this.answers), new SubmitCallback(this), 2);
        }

    }
}
