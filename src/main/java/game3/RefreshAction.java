/*
 * Calls useItem on the EquipScreen fixed at construction when run.
 */
package game3;

final class RefreshAction implements Action {

	private EquipScreen screen;

	RefreshAction(EquipScreen screen) {
		this.screen = screen;
	}

	@Override
	public final void run() {
		screen.useItem();
	}
}
