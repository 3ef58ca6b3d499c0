/*
 * Sends a stats reset with value 100. It then sets the local player's action to 100, zeroes heat
 * and maxHeat, and sets the attacking and shooting flags.
 */
package game4;

final class ResetStatsAction2 implements Callback {
	@Override
	public final void run() {
		Network.getInstance().sendResetStats((byte) 100);
		ActorList.getLocalPlayer().attacking = true;
		ActorList.getLocalPlayer().action = 100;
		ActorList.getLocalPlayer().heat = 0;
		ActorList.getLocalPlayer().maxHeat = 0;
		ActorList.getLocalPlayer().shooting = true;
	}
}
