package game0;

/**
 * Select key of the list of players to invite (78): invites the selected player to the room.
 */
final class RewardAction implements Action {
    private final ItemListScreen owner;

    RewardAction(ItemListScreen owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        if (this.owner.items == null || this.owner.selectedIndex < 0 || this.owner.selectedIndex >= this.owner.items.size()) {
            return;
        }
        PlayerData player = (PlayerData) this.owner.items.elementAt(this.owner.selectedIndex);
        GameCanvas.sendDialogWaiting(Strings.inviteSentPrefix() + " " + player.name + " " + Strings.inviteSentSuffix());
        ChatManager.getInstance().sendInvite(player.activeLevel);
    }
}
