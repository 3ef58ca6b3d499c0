/*
 * Sends the number typed in the shared input field to GameProgress.sendNumber with a first
 * argument of 1, then cleans the canvas. Null or empty text does nothing.
 */
package game1;

final class SubmitNumberAction implements Action {
    @Override
    public void run() {
        if (GameCanvas.fromInput.textField.getText() != null && !GameCanvas.fromInput.textField.getText().equals("")) {
            // Non-numeric text makes parseInt throw before the send, so clean is not reached.
            GameProgress.getInstance().sendNumber((byte)1, Integer.parseInt(GameCanvas.fromInput.textField.getText()));
            GameCanvas.clean();
        }
    }
}
