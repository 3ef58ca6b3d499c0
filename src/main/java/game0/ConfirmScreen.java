package game0;

/**
 * OK of the third tutorial hint: moves the tutorial to its last step.
 */
final class ConfirmScreen implements Action {
    @Override
    public final void run() {
        GameCanvas.clean();
        GameScreen.endState = 3;
    }
}
