package game0;

/**
 * Key shown after the sound setup was skipped (sound off): fast-forwards the intro to the login form.
 */
final class ActionCallback implements Action {
    private final SetupFinishAction owner;

    ActionCallback(SetupFinishAction owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        this.owner.owner.owner.confirmed = true;
    }
}
