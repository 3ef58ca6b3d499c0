package game0;

/**
 * Right key of the login intro when setup was already done: skips the intro animation.
 */
final class ConfigDoneAction implements Action {
    private final LoginScreen owner;

    ConfigDoneAction(LoginScreen owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        // The same as the right soft key during the intro: fast-forwards it to the login form.
        this.owner.confirmed = true;
    }
}
