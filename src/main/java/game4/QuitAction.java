/*
 * Calls the midlet's quit routine when the action runs.
 */
package game4;

final class QuitAction implements Callback {
	@Override
	public final void run() {
		TerrainMidlet.quitGame();
	}
}
