/*
 * Cleans the canvas, then moves the owning login screen's focus from the drive panel to the
 * password panel at focus index 1 and makes that panel's command the center command.
 */
package game1;

final class CanvasResetAction implements Action {
    private RegisterAction screen;

    CanvasResetAction(RegisterAction screen) {
        this.screen = screen;
    }

    @Override
    public final void run() {
        execute();
    }

    public final void execute() {
        GameCanvas.clean();
        LoginScreen login = this.screen.owner;
        login.focusIndex = 1;
        login.drivePanel.focused = false;
        ButtonPanel panel = login.passPanel;
        panel.focused = true;
        login.centerCommand = panel.command;
    }
}
