/*
 * Reads a speed from the input box into Enemy.trailStep and saves the settings.
 */
package game4;

final class SetSpeedAction implements Callback {
	@Override
	public final void run() {
		short speed = 100;
		// Text that does not parse as a short leaves the default of 100.
		try {
				speed = Short.parseShort(GameCanvas.fromInput.textBox.getText());	
		} catch (Exception e) {
		}
		Enemy.trailStep = speed;
		GameCanvas.clean();
		Enemy.saveSettings();
	}
}
