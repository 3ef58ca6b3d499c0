/*
 * Calls refresh on the screen held by the owning MenuAction.
 */
package game;

final class RefreshCommand implements Action {

	private MenuAction owner;

	RefreshCommand(MenuAction owner) {
		this.owner = owner;
	}

	@Override
	public final void run() {
		this.owner.screen.refresh();
	}
}
