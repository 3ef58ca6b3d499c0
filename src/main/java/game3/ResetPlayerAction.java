/*
 * Calls the static ItemListScreen4.showWaiting and clears its static scrolling flag.
 */
package game3;

final class ResetPlayerAction implements Action {

	private ItemListScreen4 screen;

	ResetPlayerAction(ItemListScreen4 screen) {
		this.screen = screen;
	}

	@Override
	public final void run() {
		ItemListScreen4.showWaiting();
		ItemListScreen4.scrolling = false;
	}
}
