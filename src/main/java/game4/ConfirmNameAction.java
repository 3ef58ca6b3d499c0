/*
 * Asks yes/no with the player's fee in the secondary currency; yes runs ConfirmNameYesAction.
 */
package game4;

final class ConfirmNameAction implements Callback {
	@Override
	public final void run() {
		GameCanvas.sendYesNo(Strings.namePricePrefix() + TerrainMidlet.myInfo.fee + Strings.secondaryCurrency(),
				new ConfirmNameYesAction());
	}
}
