package game0;

/**
 * OK of the "empty input" notice of the password form: goes back to the input box, keeping what was typed.
 */
final class InfoScreen implements Action {
    @Override
    public final void run() {
        GameCanvas.inputSystem = GameCanvas.fromInput;
    }
}
