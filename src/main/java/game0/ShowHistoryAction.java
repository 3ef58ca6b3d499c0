/*
 * Shows HistoryScreen for the given BauCuaTable, printing any exception thrown while showing it
 * instead of passing it to the caller.
 */
package game0;

final class ShowHistoryAction implements Action {
    private BauCuaTable table;

    ShowHistoryAction(BauCuaTable table) {
        this.table = table;
    }

    @Override
    public final void run() {
        try {
            HistoryScreen.instance.show(this.table);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
