/*
 * Reads a number from the shared input field into Artillery.markerStep, or uses 30 when the text
 * is not a valid integer, then sets lastSetBet to 1 and cleans the canvas.
 */
package game;

final class ParseInputAction implements Action {
    ParseInputAction( ) {
        super();
    }

    @Override
    public final void run() {
        int value;
        try {
        	value = Integer.parseInt(GameCanvas.fromInput.textField.getString());
        } catch (final Exception v) {
            value = 30;
        }

        Artillery.markerStep = value;
        SetBetCommand.lastSetBet = 1;
        GameCanvas.clean();
    }
}
