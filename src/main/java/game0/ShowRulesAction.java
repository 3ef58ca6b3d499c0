/*
 * Asks yes/no with the selected upgrade's cost, upgradeCosts[selectedIndex] followed by the price
 * unit, and runs RulesDialog on yes.
 */
package game0;

final class ShowRulesAction implements Action {
   @Override
   public final void run() {
      GameCanvas.sendYesNo(Strings.costPrompt() + UpgradeScreen.upgradeCosts[UpgradeScreen.selectedIndex] + Strings.priceUnit(), new RulesDialog());
   }
}
