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
            final PlayerData ii = (PlayerData)this.room.entries.elementAt(BattleLobby.getSelectedIndex(this.room));
            boolean fl = ii.locked;
            fl = !fl;
            // Unlocked entries need enough money and start a cooldown of 30; locked entries skip
            // both. The toggle sent is the inverse of locked.
            if (!ii.locked) {
                if (TerrainMidlet.myInfo.gold < BattleLobby.getPrice(this.room)) {
                    GameCanvas.sendDialog(Strings.notEnoughMoneyMessage());
                    return;
                }
                this.room.cooldown = 30;
            }
            GameCanvas.sendDialogWating(Strings.processingMessage());
            ChatManager.getInstance().sendTarget(this.room.selectedId);
            ChatManager.getInstance().setReady(fl);
        }
    }
}
