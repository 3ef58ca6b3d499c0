package game0;

final class CheckPlayersAction implements Action {
    private MainScreen owner;

    CheckPlayersAction(MainScreen owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        // An empty allItems list shows a message; the equipment popup closes (active) only when opening.
        if (EquipmentScreen.allItems.size() == 0) {
            GameCanvas.sendDialog(Strings.emptyListMessage());
        } else {
            this.owner.menu.active = true;
            InventoryScreen2.instance.show(MainMenu.instance);
        }
    }
}
