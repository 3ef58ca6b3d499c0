/*
 * Turns a table button press into an action chosen by an integer code. Code 0 toggles the ready
 * state for a non-host player, or starts the game for the host. Codes 3 and 6 pass the press on to
 * the table's transfer methods, and any other code does nothing. run only calls perform, so the
 * object can serve as an Action.
 */
package game1;

public class ActionButtonListener implements Action {
   
   private final int action;
   private final BauCuaTable owner;

    public ActionButtonListener(BauCuaTable owner, int action) {
        this.action = action;
        this.owner = owner;
    }

    @Override
    public void run() {
        perform();
    }

    public void perform() {
        switch(this.action) {
        case 0:
            BauCuaTable table = this.owner;
            if (table.hostId != TerrainMidlet.myInfo.id) {
                // Non-host players toggle their ready state
                if (table.readyState == 0) {
                    table.readyState = 1;
                    table.refresh();
                    GameCanvas.sendDialogWating(Strings.readyWaitText());
                    GameProgress.getInstance().sendReady(true);
                    // Installs a fresh code-0 listener with a different label, so the next press
                    // of the same button takes the branch below and clears the ready state again.
                    this.owner.centerCmd = new MenuItem("H\u1ee7y S\u1eb5n s\u00e0ng", new ActionButtonListener(this.owner, 0));
                    return;
                }
                table.readyState = 0;
                table.refresh();
                this.owner.centerCmd = new MenuItem("S\u1eb5n s\u00e0ng", new ActionButtonListener(this.owner, 0));
                GameCanvas.sendDialogWating(Strings.readyWaitText());
                GameProgress.getInstance().sendReady(false);
                return;
            }
            // The host may start only when the local player's money covers what the table
            // requires; otherwise a dialog appears and no start is sent.
            if (CharacterSelectScreen.requiredMoney(table) > TerrainMidlet.myInfo.money) {
                GameCanvas.sendDialog(Strings.notEnoughMoneyText());
                return;
            }
            GameProgress.getInstance().sendStart();
            return;
        case 3:
            this.owner.confirmIfTransfer();
            return;
        case 4:
        case 5:
        default:
            return;
        case 6:
            this.owner.submitTransfer();
        }

    }
}
