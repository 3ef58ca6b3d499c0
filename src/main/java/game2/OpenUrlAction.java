/*
 * Asks the platform to open MessageScreen.title, then quits the application.
 */
package game2;

final class OpenUrlAction implements Action {

	@Override
	public final void run() {
		TerrainMidlet.midlet.platformRequest(MessageScreen.title);
		TerrainMidlet.quit();
	}

}
