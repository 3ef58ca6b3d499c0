/*
 * Sends the typed number with tag byte 1 and clears the canvas, but only when the input text is
 * non-null and non-empty.
 */
package game;

final class SubmitNumberAction implements Action {

    @Override
    public void run() {
        if (GameCanvas.fromInput.textField.getText() != null && GameCanvas.fromInput.textField.getText().length() != 0) {
            GameController.getInstance().sendNumber((byte) 1, Integer.parseInt(GameCanvas.fromInput.textField.getText()));
            GameCanvas.clean();
        }
    }
}
