package game0;

/**
 * OK of the prize of one spin.
 */
final class SpinResultAction implements Action {
    private final SpinWheelScreen owner;

    SpinResultAction(SpinWheelScreen owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        // The next spin starts charging from nothing.
        this.owner.power = 0;
    }
}
