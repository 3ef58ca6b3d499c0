/*
 * Stores the typed countdown limit, or 30 when the text does not parse, sets the timer result to 1
 * and clears the screen.
 */
package game3;

final class ApplyTimerAction implements Action {
	@Override
	public final void run() {

		int limit = 30;

		try {
			limit = Integer.parseInt(GameCanvas.fromInput.textField.getText());
		} catch (Exception e) {
		}

		Unit.countdownLimit = limit;

		SetTimerAction.result = 1;

		GameCanvas.clean();
	}
}
