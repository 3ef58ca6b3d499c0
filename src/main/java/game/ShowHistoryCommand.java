/*
 * Opens the history screen for the given table; any exception is printed and otherwise ignored.
 */
package game;

final class ShowHistoryCommand implements Action {

	private BauCuaTable table;

	ShowHistoryCommand(BauCuaTable table) {
		this.table = table;
	}

	@Override
	public final void run() {
		try {
			HistoryScreen.instance.openWith(this.table);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
