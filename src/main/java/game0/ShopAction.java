package game0;

/**
 * Right key of the map picker: returns to the room without choosing.
 */
final class ShopAction implements Action {
    @Override
    public final void run() {
        BattleLobby.instance.show();
    }
}
