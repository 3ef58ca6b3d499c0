/*
 * Opens the history screen for the owning BauCuaTable; any exception is printed and swallowed so
 * it does not escape the callback.
 */
package game4;

final class OpenHistoryAction implements Callback {
	private BauCuaTable owner;

	OpenHistoryAction(BauCuaTable bauCuaTable) {
		this.owner = bauCuaTable;
	}

	@Override
	public final void run() {
		try {
			HistoryScreen.instance.showScreen(this.owner);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
}
