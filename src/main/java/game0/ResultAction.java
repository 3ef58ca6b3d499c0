package game0;

/**
 * OK of the results of several spins.
 */
final class ResultAction implements Action {
    private final SpinWheelScreen owner;

    ResultAction(SpinWheelScreen owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        // After several spins the wheel is ready again, with the charge cleared and its keys back.
        SpinWheelScreen wheel = this.owner;
        wheel.power = 0;
        wheel.multiplier = 1;
        wheel.locked = false;
        if (!GameCanvas.isTouch) {
            wheel.leftCommand = wheel.selectCommand;
        }
        wheel.centerCommand = wheel.backCommand;
        wheel.rightCommand = wheel.purchaseCommand;
    }
}
