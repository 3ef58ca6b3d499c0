/*
 * Callback whose only step is calling GameCanvas.clean.
 */
package game4;

final class ClearScreenAction implements Callback {
	@Override
	public final void run() {
		GameCanvas.clean();
	}
}
