/*
 * Stores the input text as an integer in Actor2.markTurn, using 30 when it does not parse, then
 * marks setup as done and clears.
 */
package game0;

final class ParseIntegerInputAction implements Action {
    @Override
    public final void run() {
        int markStep;
        try {
            markStep = Integer.parseInt(GameCanvas.fromInput.list.getText());
        } catch (Exception e) {
            markStep = 30;
        }
        Actor2.markTurn = markStep;
        SetRollCountAction.initialized = 1;
        GameCanvas.clean();
    }
}
