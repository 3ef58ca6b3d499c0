/*
 * Asks a yes/no question that shows the player's current gold, and runs PayFeeAction on yes.
 */
package game2;

 final class ConfirmFeeAction implements Action{

	@Override
	public final void run() {
		GameCanvas.sendYesNo(Strings.feePrompt()
				+ TerrainMidlet.myInfo.gold + Strings.goldSuffix(),
				new PayFeeAction());
	}
}
