/*
 * Restarts the owning screen's timer through the name-confirm action, then runs the canvas
 * clean-up.
 */
package game4;

final class CloseAction2 implements Callback {
	private NameConfirmAction action;

	@Override
	public final void run() {
		this.action.owner.resetTimer();
		GameCanvas.clean();
	}

	CloseAction2(NameConfirmAction action) {
		this.action = action;
	}
}
