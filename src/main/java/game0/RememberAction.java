package game0;

/**
 * The login screen's remember entry: toggles and saves "remember user name and password".
 */
final class RememberAction implements Action {
    private final LoginScreen owner;

    RememberAction(LoginScreen owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        this.owner.toggleRemember();
    }
}
