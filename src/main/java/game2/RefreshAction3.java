/*
 * Refreshes the screen reached through the BackAction3 given at construction.
 */
package game2;

final class RefreshAction3 implements Action{

	private BackAction3 t;

	RefreshAction3(BackAction3 t) {
		this.t = t;
	}
	@Override
	public final void run() {
		t.screen.refresh();
	}
}
