/*
 * Clears the canvas, then shows ItemListScreen2 when its items are loaded and falls back to the
 * main menu when they are null.
 */
package game0;

final class ReturnToLobbyAction implements Action {
    @Override
    public final void run() {
        GameCanvas.clean();
        if (ItemListScreen2.items == null) {
            MainMenu.instance.show();
        } else {
            ItemListScreen2.instance.show();
        }
    }
}
