package game0;

final class EnterRoomAction implements Action {
    private BattleLobby room;
    EnterRoomAction(BattleLobby room) {
        this.room = room;
    }
    @Override
    public final void run() {
        PlayerData me = (PlayerData)room.players.elementAt(BattleLobby.getMyIndex(room));
        boolean allowed = true;
        // A player who is ready (selected) may leave only as the host. Anyone else gets a dialog,
        // and nothing is sent.
        if (me.selected) {
            if (me.activeLevel != BattleLobby.getOwnerId(room)) {
                allowed = false;
            }
            if (!allowed) {
                GameCanvas.sendDialog(Strings.accessDeniedMessage());
                return;
            }
        }
        ChatManager.getInstance().navigate((byte) -2);
        // Without lobby items, the main menu is shown instead of the lobby.
        if (ListMenu.instance.items == null) {
            MainMenu.instance.show();
        } else {
            ListMenu.instance.show();
        }
    }
}
