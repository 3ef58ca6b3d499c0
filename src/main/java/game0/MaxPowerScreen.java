package game0;

/**
 * "L\u1ef0C MAX": asks for the shot power, the number of charge ticks after which a held fire key
 * shoots by itself (SetRollCountAction stores it, and asks for the second power of the two-stage
 * weapons). Also started by the max-power button of the platform's battle controls.
 */
public final class MaxPowerScreen implements Action {
    public MaxPowerScreen() {
    }

    public final void show() {
        run();
    }

    @Override
    public final void run() {
        GameCanvas.fromInput.open("L\u1ef1c b\u1eafn", new SetRollCountAction(), new CleanScreenAction(), 1);
        GameCanvas.fromInput.list.setText(String.valueOf(Actor2.aimLength));
        GameCanvas.inputSystem = GameCanvas.fromInput;
    }
}
