/*
 * Clears the canvas, then shows the main menu when ItemListScreen3 has no items, otherwise
 * re-enters that list.
 */
package game4;

final class ConfirmKickedAction implements Callback {
	@Override
	public final void run() {
		GameCanvas.clean();
		if (ItemListScreen3.items == null) {
			MainMenu.instance.onShow();
		} else {
			ItemListScreen3.instance.onEnter();
		}
	}
}
