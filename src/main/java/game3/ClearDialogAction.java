/*
 * Runs GameCanvas.clean when invoked and has no other effect.
 */
package game3;

final class ClearDialogAction implements Action {
	@Override
	public final void run() {
		GameCanvas.clean();
	}
}
