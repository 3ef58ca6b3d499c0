/*
 * Clears the canvas, then moves focus on the owning login action's screen to the right panel: it
 * selects index 1 and makes that panel's command the center command.
 */
package game0;

final class ResetStateAction implements Action{
	private LoginAction owner;

	ResetStateAction(final LoginAction loginAction) {
		owner = loginAction;
	}
	@Override
	public final void run() {
        GameCanvas.clean();
        LoginScreen screen = owner.screen;
        screen.selected      = 1;
        screen.leftPanel.focused    = false;
        screen.rightPanel.focused = true;
        screen.centerCommand  = screen.rightPanel.command;
    }
}
