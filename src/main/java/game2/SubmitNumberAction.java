package game2;

/*
 * SubmitNumberAction -- Runnable that sends the number entered in the
 * input field (type 1), then clears the canvas.
 */
final class SubmitNumberAction implements Action {
    @Override
	public void run() {
        // Null or empty text does nothing. Non-numeric text makes parseInt throw before the canvas
        // is cleared.
        if (GameCanvas.fromInput.textField.getText() != null && !"".equals(GameCanvas.fromInput.textField.getText())) {
        	GameClient.getInstance().sendNumber((byte) 1, Integer.parseInt(GameCanvas.fromInput.textField.getText()));
        	GameCanvas.clean();
       }
    }
}
