package game0;

/**
 * OK of the second tutorial hint: moves the tutorial to its next step.
 */
final class PauseScreen implements Action {
    @Override
    public final void run() {
        GameCanvas.clean();
        GameScreen.endState = 2;
    }
}
