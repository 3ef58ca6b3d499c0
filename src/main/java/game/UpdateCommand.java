/*
 * Forwards run to the panel's onCommand method.
 */
package game;

final class UpdateCommand implements Action {

	private MenuPanel panel;

	UpdateCommand(MenuPanel d) {
		this.panel = d;
	}

	@Override
	public final void run() {
		this.panel.onCommand();
	}
}
