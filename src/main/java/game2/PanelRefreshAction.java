/*
 * Action that calls ItemListScreen.dismiss with the screen it was given.
 */
package game2;

final class PanelRefreshAction implements Action {

	private ItemListScreen screen;

	PanelRefreshAction(ItemListScreen screen) {
		this.screen = screen;
	}

	@Override
	public final void run() {
		ItemListScreen.dismiss(screen);
	}
}
