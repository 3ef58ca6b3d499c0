/*
 * Sends the text in the shared input field to the engine behind a waiting dialog, but refuses text
 * shorter than 4 characters with a too-short dialog.
 */
package game;

final class SubmitInputAction implements Action {
    SubmitInputAction( ) {
        super();
    }

    @Override
    public final void run() {
        if (GameCanvas.fromInput.textField.getString().length() < 4) {
            GameCanvas.sendDialog(Strings.tooShortText());
        } else {
            GameCanvas.sendDialogWating(Strings.pleaseWaitText());
            Engine.getInstance().sendInput(GameCanvas.fromInput.textField.getString());
        }
    }
}
