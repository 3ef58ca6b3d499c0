package game0;

final class StartCooldownAction implements Action {
    private BattleLobby room;
    StartCooldownAction(BattleLobby room) {
        this.room = room;
    }
    @Override
    public final void run() {
        // Does nothing unless the cooldown is exactly 0.
        if (this.room.cooldown == 0) {
            final PlayerData me = (PlayerData)this.room.players.elementAt(BattleLobby.getMyIndex(this.room));
            final boolean ready = !me.selected;
            // A player not yet ready needs enough money and starts a cooldown of 30; a ready one skips
            // both. The toggle sent is the inverse of the ready flag (selected).
            if (!me.selected) {
                if (TerrainMidlet.myInfo.gold < BattleLobby.getStake(this.room)) {
                    GameCanvas.sendDialog(Strings.notEnoughMoneyMessage());
                    return;
                }
                this.room.cooldown = 30;
            }
            GameCanvas.sendDialogWaiting(Strings.processingMessage());
            ChatManager.getInstance().sendTarget(TerrainMidlet.myInfo.typeId);
            ChatManager.getInstance().setReady(ready);
        }
    }
}
