package game0;

import java.util.Vector;

/**
 * The host's kick entry: lists the other seated players; picking one removes that player from the
 * room.
 */
final class KickAction implements Action {
    private BattleLobby lobby;
    private PlayerData target;

    KickAction(BattleLobby lobby) {
        this.lobby = lobby;
    }

    KickAction(BuildPlayerMenuAction menu) {
        this.lobby = menu.owner;
    }

    private KickAction(PlayerData target) {
        this.target = target;
    }

    @Override
    public final void run() {
        if (this.target != null) {
            GameCanvas.sendDialogWaiting(Strings.waitingText());
            ChatManager.getInstance().kickPlayer(this.target.activeLevel);
            return;
        }
        Vector items = new Vector();
        for (int i = 0; i < this.lobby.players.size(); i++) {
            PlayerData player = (PlayerData) this.lobby.players.elementAt(i);
            if (player.activeLevel != -1 && player.activeLevel != TerrainMidlet.myInfo.activeLevel) {
                items.addElement(new MenuItem2(player.name, new KickAction(player)));
            }
        }
        GameCanvas.scrollList.open(items, 0);
    }
}
