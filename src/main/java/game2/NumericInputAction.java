/*
 * Sends the input field's value to the server as a number of type 0 and clears the canvas; empty
 * or null text does nothing.
 */
package game2;

final class NumericInputAction implements Action {

	@Override
	public final void run() {
		if (GameCanvas.fromInput.field.getText() != null
				&& !GameCanvas.fromInput.field.getText().equals("")) {
			GameClient
					.getInstance()
					.sendNumber(
							(byte) 0,
							Integer.parseInt(GameCanvas.fromInput.field.getText()));
			GameCanvas.clean();
		}
	}
}
