/*
 * Runs a table button's command, picked by the action code fixed at construction. Code 0 toggles
 * this player's ready state, or starts the game when this player is the host. Codes 3 and 6 hand
 * off to the table, and any other code does nothing. Each ready toggle replaces the table's
 * actionItem with a new listener that also carries code 0, so the same button flips state on every
 * press.
 */
package game3;

public class ActionButtonListener implements Action {
   private final int action;
   private final BauCuaTable table;

   public ActionButtonListener(BauCuaTable table, int action) {
      this.action = action;
      this.table = table;
   }

   @Override
   public void run() {
      // Codes 1, 2 and any unlisted value reach the default branch and return with no effect.
      switch (this.action) {
         case 0:
            BauCuaTable table = this.table;
            // Players who are not the host toggle readiness; the host starts the round instead.
            if (table.hostId != TerrainMidlet.myInfo.playerId) {
               // myReady 0 means not ready. The flag is flipped and redrawn locally before the
               // server is told.
               if (table.myReady == 0) {
                  table.myReady = 1;
                  table.refreshReady();
                  GameCanvas.sendDialogWating(Strings.waitingMessage());
                  GameClient.getInstance().setReady(true);
                  table = this.table;
                  table.actionItem = new MenuItem("Hủy Sẵn sàng", new ActionButtonListener(table, 0));
               } else {
                  table.myReady = 0;
                  table.refreshReady();
                  table = this.table;
                  table.actionItem = new MenuItem("Sẵn sàng", new ActionButtonListener(table, 0));
                  GameCanvas.sendDialogWating(Strings.waitingMessage());
                  GameClient.getInstance().setReady(false);
               }
            } else {
               // The host can start only when their money covers calcTotalBet for the table. For
               // example, a total of 500 against 400 money shows the not-enough-money dialog and
               // sends nothing.
               if (RoomScreen.calcTotalBet(table) > TerrainMidlet.myInfo.money) {
                  GameCanvas.sendDialog(Strings.notEnoughMoney());
                  return;
               }

               GameClient.getInstance().startGame();
            }
            break;
         case 1:
         case 2:
         default:
            return;
         case 3:
            this.table.endTurnIfTransferring();
            break;
         case 6:
            this.table.tryTransfer();
      }

   }
}
