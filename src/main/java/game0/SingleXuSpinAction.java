package game0;

/**
 * Wheel menu entry: one spin for 1000 xu.
 */
final class SingleXuSpinAction implements Action {
    private final PurchaseMenuAction owner;

    SingleXuSpinAction(PurchaseMenuAction owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        SpinWheelScreen wheel = this.owner.owner;
        // The next release of the charge spins once for 1000 xu.
        wheel.bet = wheel.lowStake;
        wheel.multiplier = 1;
    }
}
