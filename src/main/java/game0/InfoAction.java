package game0;

/**
 * Ranking list menu entry: shows the selected player's name and level.
 */
final class InfoAction implements Action {
    private final ItemListScreen owner;

    InfoAction(ItemListScreen owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        if (this.owner.items == null || this.owner.selectedIndex < 0 || this.owner.selectedIndex >= this.owner.items.size()) {
            return;
        }
        PlayerData player = (PlayerData) this.owner.items.elementAt(this.owner.selectedIndex);
        GameCanvas.sendDialog(player.name + " - " + Strings.levelLabel() + " " + player.time);
    }
}
