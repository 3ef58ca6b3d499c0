package game1;

// Referenced classes of package game1:
// Action, ItemListScreen
final class ListCloseAction implements Action {

    @Override
    public final void run() {
        ItemListScreen.closeScreen(owner);
    }

    ListCloseAction(ItemListScreen itemlistscreen3) {
        owner = itemlistscreen3;
    }

    private ItemListScreen owner;
}
