package game0;

final class ParseIntegerInputAction implements Action {
    @Override
    public final void run() {
        int c;
        try {
            // Empty or non-numeric input falls back to 30.
            c = Integer.parseInt(GameCanvas.fromInput.list.getText());
        } catch (Exception e) {
            c = 30;
        }
        Actor2.markTurn = c;
        SetRollCountAction.initialized = 1;
        GameCanvas.clean();
    }
}
