/*
 * Clears the canvas, then returns to ItemListScreen3 when its items are set, otherwise to the main
 * menu.
 */
package game;

final class ExitGameCommand implements Action {

	@Override
	public final void run() {
		GameCanvas.clean();
		if (ItemListScreen3.items == null) {
			MenuScreen.instance.show();
		} else {
			ItemListScreen3.instance.show();
		}
	}
}
