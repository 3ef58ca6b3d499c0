/*
 * Returns from an inventory screen: a locked screen shows its parent, or the list menu when none
 * is set, and an unlocked one sends command byte -2 to the game client.
 */
package game2;

final class BackAction2 implements Action {

    private InventoryScreen screen;

    BackAction2(InventoryScreen inventoryScreen) {
        this.screen = inventoryScreen;
    }

    @Override
    public final void run() {
        if (screen.locked) {
            GameScreen gameScreen = screen.parentScreen;
            if (gameScreen != null) {
                gameScreen.show();
            } else {
                ListMenu.instance.show();
            }
        } else {
            GameClient.getInstance().sendCommand((byte) -2);
        }
    }
}
