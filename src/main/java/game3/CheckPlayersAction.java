/*
 * Opens the item menu over the menu screen and marks it opened on the handler's screen; if the
 * equipment list is empty, it shows a no-items dialog instead.
 */
package game3;

final class CheckPlayersAction implements Action {
    private MenuHandler menuHandler;

    CheckPlayersAction(MenuHandler menuHandler) {
        this.menuHandler = menuHandler;
    }

    @Override
    public final void run() {
        if (EquipScreen.allItems.size() == 0) {
            GameCanvas.sendDialog(Strings.noItemsMessage());
        } else {
            this.menuHandler.screen.itemMenuOpened = true;
            ItemMenu.instance.enter(MenuScreen2.instance);
        }

    }
}
