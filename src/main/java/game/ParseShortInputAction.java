/*
 * Stores the input text as Artillery.inputPower, using 100 when it is not a valid short, then
 * clears the canvas and applies it.
 */
package game;

final class ParseShortInputAction implements Action {

    @Override
    public final void run() {
        short parseShort;
        try {
            parseShort = Short.parseShort(GameCanvas.fromInput.textField.getText());
        } catch (Exception e) {
            parseShort = (short) 100;
        }
        Artillery.inputPower = parseShort;
        GameCanvas.clean();
        Artillery.applyInput();
    }
}
