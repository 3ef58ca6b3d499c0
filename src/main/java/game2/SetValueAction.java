/*
 * Parses the input as a short into Unit.trailStep, using 100 when parsing fails, then clears the
 * canvas and saves the settings.
 */
package game2;

final class SetValueAction implements Action {

	@Override
	public final void run() {
		short delay;
		try {
			delay = Short.parseShort(GameCanvas.fromInput.field.getText());
		} catch (Exception e) {
			delay = 100;
		}

		Unit.trailStep = delay;
		GameCanvas.clean();
		Unit.saveSettings();
	}
}
