package game0;

/**
 * Close key of the bau cua history: back to the table.
 */
final class HistoryCloseAction implements Action {
    private final HistoryScreen owner;

    HistoryCloseAction(HistoryScreen owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        if (this.owner.parent != null) {
            this.owner.parent.show();
        } else {
            MainMenu.instance.show();
        }
    }
}
