/*
 * Callback that empties the ActionBar given at construction each time it runs.
 */
package game4;

final class ActionBarAction implements Callback {
	private ActionBar bar;

	ActionBarAction(ActionBar bar) {
		this.bar = bar;
	}

	@Override
	public final void run() {
		this.bar.clear();
	}
}
