/*
 * Reads the lucky wheel screen's mode. For mode 1000 or 1 it sends option 0 or 1 with the bet
 * count and marks the screen finished; any other mode changes nothing.
 */
package game2;

final class ConfirmAction implements Action {
	@Override
	public final void run() {
		LuckyWheelScreen context = LuckyWheelScreen.instance;
		if (context.mode == 1000)
			GameClient.mapButton().optionsButton((byte) 0, context.betCount);
		else if (context.mode == 1)
			GameClient.mapButton().optionsButton((byte) 1, context.betCount);
		else
			return;
		context.finished = true;
	}
}
