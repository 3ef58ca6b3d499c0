package game0;

/**
 * Start key shown after the sound setup: fast-forwards the intro to the login form.
 */
final class StartGameAction implements Action {
    private final SoundSetupDoneAction owner;

    StartGameAction(SoundSetupDoneAction owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        this.owner.setupScreen.owner.confirmed = true;
    }
}
