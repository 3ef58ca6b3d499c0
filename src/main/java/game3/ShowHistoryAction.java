/*
 * Opens the history screen for the given table; any exception is printed and not passed on.
 */
package game3;

final class ShowHistoryAction implements Action {
    private BauCuaTable table;

    ShowHistoryAction(BauCuaTable table) {
        this.table = table;
    }

    @Override
    public final void run() {
        try {
            HistoryScreen.instance.open(table);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
