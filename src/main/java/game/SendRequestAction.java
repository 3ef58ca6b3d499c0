/*
 * Sends a request to the player selected in the owner's list and shows a waiting dialog; an index
 * out of range, or the player's own entry, does nothing.
 */
package game;

final class SendRequestAction implements Action {
    SendRequestAction(PlayerListMenu owner) {
        super();
        this.owner = owner;
    }

    @Override
    public final void run() {
        PlayerListScreen screen = this.owner.screen;
        int index = screen.selectedIndex;
        if (index >= 0 && index < screen.entries.size()) {
            PlayerEntry entry = (PlayerEntry)screen.entries.elementAt(index);
            if (entry.id != TerrainMidlet.myInfo.id) {
                Engine.getInstance().sendRequest(entry.id);
                GameCanvas.sendDialogWating(Strings.requestingText() + "...");
            }
        }

    }

    private PlayerListMenu owner;
}
