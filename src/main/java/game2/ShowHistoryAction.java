/*
 * Opens the history screen for the given game; any exception is printed and otherwise ignored.
 */
package game2;

 final class ShowHistoryAction implements Action {
	private BauCuaGame t;

	ShowHistoryAction(BauCuaGame t) {
		this.t = t;
	}

	@Override
	public final void run() {
		try {
			HistoryScreen.instance.onEnter(t);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

}
