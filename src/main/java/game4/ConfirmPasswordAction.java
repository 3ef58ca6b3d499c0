/*
 * Checks the confirmation entry of a credential form: empty input shows a dialog with an
 * InsertCodeAction3 retry action, an entry equal to slot 1 sends slots 0 and 1 and shows a wait
 * dialog, and anything else shows a mismatch dialog.
 */
package game4;

final class ConfirmPasswordAction implements Callback {
    private final String[] fields;

    ConfirmPasswordAction(String[] data) {
        this.fields = data;
    }

    @Override
    public final void run() {
        if (GameCanvas.fromInput.textField.getText().equals("")) {
            InsertCodeAction3 retryAction = new InsertCodeAction3();
            GameCanvas.sendDialogWithAction(Texts.emptyInputMessage(), retryAction);
            return;
        }
        // The constructor keeps the caller's array itself, so this write is visible to the caller;
        // the array needs at least three slots.
        this.fields[2] = GameCanvas.fromInput.textField.getText();
        // the confirmation entry must match the password entry
        if (this.fields[2].equals(this.fields[1])) {
            Network network = Network.getInstance();
            String[] values = this.fields;
            network.sendCredentials(values[0], values[1]);
            GameCanvas.clean();
            GameCanvas.sendDialog(Texts.pleaseWait());
            return;
        }
        GameCanvas.sendDialog(Texts.passwordMismatch());
    }
}
