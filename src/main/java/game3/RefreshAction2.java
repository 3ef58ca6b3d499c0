/*
 * Calls refresh on the screen held by the given menu handler.
 */
package game3;

final class RefreshAction2 implements Action {
    private MenuHandler menuHandler;

    RefreshAction2(MenuHandler menuHandler) {
        this.menuHandler = menuHandler;
    }

    @Override
    public final void run() {
        this.menuHandler.screen.refresh();
    }
}
