package game0;

/**
 * Left key of the character shop: returns to the screen it was opened from.
 */
final class UpgradeAction implements Action {
    private final UpgradeScreen owner;

    UpgradeAction(UpgradeScreen owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        this.owner.leave();
    }
}
