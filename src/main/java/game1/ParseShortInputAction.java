/*
 * Reads the shared input field as a short into Soldier.maxSteps, then cleans the canvas and saves
 * settings.
 */
package game1;

final class ParseShortInputAction implements Action {
    @Override
    public final void run() {
        // This 100 is also kept for numbers outside -32768..32767, which parseShort rejects.
        short value = 100;
        try {
            value = Short.parseShort(GameCanvas.fromInput.textField.getText());
        }
        catch (Exception exception) {
            // keep the default on bad input
        }
        Soldier.maxSteps = value;
        GameCanvas.clean();
        Soldier.saveSettings();
    }
}
