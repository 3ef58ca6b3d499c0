package game0;

/**
 * Confirms the inventory screen's result message: the pending selection is cleared and the
 * dialog closes.
 */
final class ErrorShow implements Action {
    private final InventoryScreen2 screen;

    ErrorShow(InventoryScreen2 screen) {
        this.screen = screen;
    }

    @Override
    public final void run() {
        this.screen.resetItems();
        GameCanvas.clean();
    }
}
