/*
 * Sends the input field's integer to the server with code 1 and closes the dialog; null or empty
 * text does nothing.
 */
package game3;

final class SendNumberAction implements Action {
	@Override
	public void run() {
		if (GameCanvas.fromInput.textField.getText() != null
				&& !"".equals(GameCanvas.fromInput.textField.getText())) {
			// Integer.parseInt throws on text such as "12a", so clean is skipped and the exception
			// leaves run.
			GameClient.getInstance().sendNumber((byte) 1,
					Integer.parseInt(GameCanvas.fromInput.textField.getText()));
			GameCanvas.clean();
		}
	}
}
