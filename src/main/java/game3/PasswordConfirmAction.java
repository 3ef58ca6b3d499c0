/*
 * Handles the confirmation entry from the input form. Empty text shows an error; otherwise the
 * text is stored in credentials[2] of the caller's array and compared with credentials[1]. On a
 * match, changePassword is sent with entries 0 and 1 and a waiting dialog is shown; on a mismatch,
 * a mismatch dialog is shown.
 */
package game3;

final class PasswordConfirmAction implements Action {
    private final String[] credentials;

    PasswordConfirmAction(String[] credentials) {
        this.credentials = credentials;
    }

    @Override
    public final void run() {

        if (GameCanvas.fromInput.textField.getText().equals("")) {
            GameCanvas.showConfirm(Strings.errorTitle(), new InputErrorAction());
            return;
        }

        this.credentials[2] = GameCanvas.fromInput.textField.getText();

        if (this.credentials[2].equals(this.credentials[1])) {
            GameClient.getInstance().changePassword(this.credentials[0], this.credentials[1]);
            GameCanvas.clean();
            GameCanvas.sendDialog(Strings.waitingMessage());
        } else {
            GameCanvas.sendDialog(Strings.mismatchMessage());
        }
    }
}
