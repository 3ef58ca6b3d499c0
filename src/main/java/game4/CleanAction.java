/*
 * Only runs the canvas clean-up step, with no other effect.
 */
package game4;

final class CleanAction implements Callback {
	@Override
	public void run() {
		GameCanvas.clean();
	}
}
