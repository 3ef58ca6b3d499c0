/*
 * Sends choice 0 when the wheel screen's mode is 1000, or choice 1 when it is 1, then locks that
 * wheel; other modes do nothing.
 */
package game1;

final class ChoiceAction implements Action {
	@Override
	public final void run() {
		final WheelScreen wheel = WheelScreen.instance;
		final int selection = wheel.mode;
		if (selection == 1000) {
			GameProgress.getInstance().sendChoice((byte) 0, wheel.playerId);
		} else if (selection == 1) {
			GameProgress.getInstance().sendChoice((byte) 1, wheel.playerId);
		} else {
			return;
		}
		wheel.locked = true;
	}
}
