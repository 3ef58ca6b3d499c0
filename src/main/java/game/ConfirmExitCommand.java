/*
 * Asks a yes/no question showing the player's secondary money and runs ConfirmCostCommand on yes.
 */
package game;

final class ConfirmExitCommand implements Action {

	@Override
	public final void run() {
		GameCanvas.sendYesNo(Strings.costPromptPrefix() + TerrainMidlet.myInfo.secondaryMoney + Strings.secondaryCurrency(),
				new ConfirmCostCommand());
	}
}
