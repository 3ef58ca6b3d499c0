/*
 * Handles the repeated-password input. Empty text shows a dialog and changes nothing. Otherwise
 * the text is stored in values[2], which belongs to the caller's array, and must equal values[1].
 * A match passes values[0] and values[1] to GameProgress and shows a wait dialog; a mismatch shows
 * a mismatch dialog.
 */
package game1;

final class PasswordConfirmAction implements Action {
    private final String[] values;

    PasswordConfirmAction(String[] values) {
        this.values = values;
    }

    @Override
    public final void run() {
        if (GameCanvas.fromInput.textField.getText().equals("")) {
            GameCanvas.showDialog(Texts.emptyInputText(), new EmptyInputAction());
            return;
        }
        this.values[2] = GameCanvas.fromInput.textField.getText();
        if (this.values[2].equals(this.values[1])) {
            GameProgress.getInstance().changePassword(this.values[0], this.values[1]);
            GameCanvas.clean();
            GameCanvas.sendDialog(Texts.pleaseWaitText());
        } else {
            GameCanvas.sendDialog(Texts.mismatchText());
        }
    }
}
