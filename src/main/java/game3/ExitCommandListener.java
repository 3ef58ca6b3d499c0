/*
 * Back action for an ItemGridScreen. While the owner is confirming, it shows the owner's parent
 * screen, or ItemListScreen2.instance when no parent is set. Otherwise it sends the single byte -2
 * through GameClient.
 */
package game3;

final class ExitCommandListener implements Action {

    private ItemGridScreen owner;
    ExitCommandListener(ItemGridScreen owner) {
        this.owner = owner;
    }
    @Override
    public final void run() {
        if (owner.confirming) {
            if (owner.parentScreen != null) {
                owner.parentScreen.show();
            } else {
                ItemListScreen2.instance.show();
            }
        } else {
            GameClient.getInstance().send((byte) -2);
        }
    }
}
