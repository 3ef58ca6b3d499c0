package game0;

/**
 * Battle menu entry: opens the item shop.
 */
final class ItemShopScreen implements Action {
    private final GameScreen owner;

    ItemShopScreen(GameScreen owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        // The battle item shop opens over the battle and returns to it when closed.
        ShopScreen2.instance.show(this.owner);
    }
}
