/*
 * Runs one of three bau cua table commands chosen by actionCode: 0 starts the game for the host or
 * toggles readiness for everyone else, 3 rolls and 6 submits a transfer. Any other code does
 * nothing.
 */
package game0;

/**
 * Ready/Not ready toggle action for bau cua
 */
public class ReadyToggleAction implements Action {
    
    private final int actionCode;
    private final BauCuaTable owner;
    
    // Action codes: 0, 3, 6
    public ReadyToggleAction(BauCuaTable owner, int actionCode) {
        this.actionCode = actionCode;
        this.owner  = owner;
    }
    
    @Override
    public void run() {
        switch (actionCode) {
            case 0: // Toggle ready state, or start the game as host
                // The host is the player whose activeLevel equals the table's ownerId. The start
                // is refused while the stake is greater than the player's gold.
                if (owner.ownerId == TerrainMidlet.myInfo.activeLevel) {
                    // Starting the game as host
                    if (BattleLobby.getStake(owner)
                            > TerrainMidlet.myInfo.gold) {
                        GameCanvas.sendDialog(Strings.notEnoughGoldText());
                        return;
                    }
                    ChatManager.getInstance().sendStartGame();
                    return;
                }
                
                // Each toggle replaces the center command with a new code-0 action labelled with
                // the opposite choice, so the next press undoes this one. The local flag and
                // buttons change before the server is told.
                if (owner.myReady == 0) {
                    owner.myReady  = 1;
                    owner.updateButtons();
                    GameCanvas.sendDialogWaiting(Strings.readyWaitText());
                    ChatManager.getInstance().setReady(true);
                    owner.centerCommand = new MenuItem2(
                            "Hủy Sẵn sàng", 
                            new ReadyToggleAction(owner, 0));
                } else {
                    owner.myReady  = 0;
                    owner.updateButtons();
                    owner.centerCommand = new MenuItem2(
                            "Sẵn sàng", 
                            new ReadyToggleAction(owner, 0));
                    GameCanvas.sendDialogWaiting(Strings.readyWaitText());
                    ChatManager.getInstance().setReady(false);
                }
                break;
                
            case 3:
                owner.onRollAction();
                break;
                
            case 6:
                owner.submitTransfer();
                break;
        }
    }
}
