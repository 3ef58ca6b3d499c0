package game0;

/**
 * Wheel menu entry: one spin for 1 luong.
 */
final class SingleLuongSpinAction implements Action {
    private final PurchaseMenuAction owner;

    SingleLuongSpinAction(PurchaseMenuAction owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        SpinWheelScreen wheel = this.owner.owner;
        // The next release of the charge spins once for 1 luong.
        wheel.bet = wheel.unitStake;
        wheel.multiplier = 1;
    }
}
