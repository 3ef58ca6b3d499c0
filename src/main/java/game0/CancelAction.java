package game0;

/**
 * Cancel of the server list: returns to the login form.
 */
final class CancelAction implements Action {
    private final LoginAction owner;

    CancelAction(LoginAction owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        LoginScreen screen = this.owner.screen;
        // Back from the server list (state 3) to the login form, with the user name focused.
        screen.state = 2;
        screen.selected = 0;
        screen.leftPanel.focused = true;
        screen.rightPanel.focused = false;
        screen.leftCommand = screen.menuItem;
        screen.centerCommand = screen.loginItem;
        screen.rightCommand = screen.leftPanel.command;
    }
}
