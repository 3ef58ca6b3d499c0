package game0;

/**
 * Cancel of the server list shown after loading it: returns to the login form.
 */
final class ThirdMenuAction implements Action {
    private final StartupLoader loader;

    ThirdMenuAction(StartupLoader loader) {
        this.loader = loader;
    }

    @Override
    public final void run() {
        LoginScreen screen = StartupLoader.getLogin(this.loader).screen;
        // Back from the freshly loaded server list (state 3) to the login form.
        screen.state = 2;
        screen.selected = 0;
        screen.leftPanel.focused = true;
        screen.rightPanel.focused = false;
        screen.leftCommand = screen.menuItem;
        screen.centerCommand = screen.loginItem;
        screen.rightCommand = screen.leftPanel.command;
    }
}
