package game0;

final class EnterRoomAction implements Action {
    private BattleLobby room;
    EnterRoomAction(BattleLobby room) {
        this.room = room;
    }
    @Override
    public final void run() {
        BattleLobby l = room;
        PlayerData ii = (PlayerData)l.players.elementAt(BattleLobby.getMyIndex(l));
        boolean fl = true;
        // A player who is ready (selected) may leave only as the host. Anyone else gets a dialog,
        // and nothing is sent.
        if (ii.selected) {
            if (ii.activeLevel != BattleLobby.getOwnerId(room)) {
                fl = false;
            }
            if (!fl) {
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
