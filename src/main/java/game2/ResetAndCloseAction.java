/*
 * Calls setBusy on the given Sprites, then clears the canvas.
 */
package game2;

final class ResetAndCloseAction implements Action{

	private Sprites t;

	ResetAndCloseAction(Sprites t) {
		this.t = t;
	}
	@Override
	public final void run() {
		t.setBusy();
		GameCanvas.clean();
	}
}
