package game0;

/**
 * OK of the "no input" message of the password form: makes the input box the active input again.
 */
final class NoMoneyAction implements Action {
    @Override
    public final void run() {
        GameCanvas.inputSystem = GameCanvas.fromInput;
    }
}
