package game2;

/*
 * ParseShortAction -- Runnable that parses the input field's text as a short
 * (100 if parsing fails), assigns it to Unit.maxTrailPoints, clears the canvas,
 * and persists settings via Unit.saveSettings().
 */
final class ParseShortAction implements Action
{

    @Override
	public final void run() {
        // Falls back to 100 when the text is null, not numeric, or out of short range.
        short trailintv = 100;
        try {
            trailintv = (short) Short.parseShort(GameCanvas.fromInput.textField.getText());
        } catch (Exception ex) { }
        Unit.maxTrailPoints = trailintv;
        GameCanvas.clean();
        Unit.saveSettings();
    }
}
