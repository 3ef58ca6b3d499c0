package game0;

/**
 * Select key of the map picker: sends the chosen map and returns to the room.
 */
final class ActionFactory implements Action {
    private final PageGridScreen owner;

    ActionFactory(PageGridScreen owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        this.owner.confirmSelection();
        BattleLobby.instance.show();
    }
}
