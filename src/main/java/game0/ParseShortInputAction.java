/*
 * Reads the input text as a short into Actor2.maxTrail, using 100 if parsing fails, then closes
 * the input and saves the settings.
 */
package game0;

final class ParseShortInputAction implements Action{
	@Override
	public final void run(){
        short maxTrail = 100;
        try {
			maxTrail = Short.parseShort(GameCanvas.fromInput.list.getText());
		} catch (final Exception e) {
		}
		Actor2.maxTrail = maxTrail;
        GameCanvas.clean();
        Actor2.saveSettings();
	}
}
