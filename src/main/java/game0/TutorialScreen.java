package game0;

/**
 * OK of the first tutorial hint: moves the tutorial to its next step.
 */
final class TutorialScreen implements Action {
    @Override
    public final void run() {
        GameCanvas.clean();
        // Next step waits for the unit to stand still.
        GameScreen.endState = 1;
    }
}
