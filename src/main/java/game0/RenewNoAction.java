package game0;

/**
 * No of the equipment screen's unsaved-changes question: leaves the screen, which puts the saved
 * items back into the slots.
 */
final class RenewNoAction implements Action {
    private final RenewAction owner;

    RenewNoAction(RenewAction owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        this.owner.owner.leave();
    }
}
