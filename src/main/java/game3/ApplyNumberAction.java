/*
 * Parses the shared input field as a short into Unit.maxDotCount, then runs GameCanvas.clean and
 * saves settings.
 */
package game3;

final class ApplyNumberAction implements Action {
	@Override
	public final void run() {
		// Default used when parsing fails, so text such as "abc" or "40000" stores 100.
		short i = 100;
		try {
			i = Short.parseShort(GameCanvas.fromInput.textField.getText());
		} catch (Exception ex) {
		}
		Unit.maxDotCount = i;
		GameCanvas.clean();
		Unit.saveSettings();
	}
}
