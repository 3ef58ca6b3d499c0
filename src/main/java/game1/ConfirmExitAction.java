/*
 * Shows a yes/no prompt with the player's fee and the second currency; yes runs
 * ExitConfirmedAction.
 */
package game1;

final class ConfirmExitAction implements Action {
   @Override
   public final void run() {
      StringBuilder text = new StringBuilder();
      GameCanvas.sendYesNo(text.append(Strings.feePrompt()).append(TerrainMidlet.myInfo.fee).append(Strings.secondCurrency()).toString(), new ExitConfirmedAction());
   }
}
