/*
 * Rejects names shorter than 4 characters with a dialog; otherwise it shows a waiting dialog and
 * sends the entered text.
 */
package game0;

final class SubmitNameAction implements Action {
    @Override
    public final void run() {
        String name = GameCanvas.fromInput.list.getText();
        if (name.length() < 4) {
            GameCanvas.sendDialog(Strings.tooShortMessage());
            return;
        }
        GameCanvas.sendDialogWaiting(Strings.submittingMessage());
        // The text is read again from the input field here.
        ChatManager.getInstance().sendName(GameCanvas.fromInput.list.getText());
    }
}
