/*
 * Closes the host of the wrapped input callback action, then clears the canvas.
 */
package game2;

final class RefreshAction2 implements Action {

	private InputCallbackAction action;

	RefreshAction2(InputCallbackAction action) {
		this.action = action;
	}

	@Override
	public final void run() {
		this.action.host.close();
		GameCanvas.clean();
	}
}
