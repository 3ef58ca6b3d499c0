/*
 * Opens the shared input dialog with the input prompt, input type 1, ParseInputAction on OK and
 * CleanScreenAction on cancel, then routes key input to it.
 */
package game0;

final class OpenInputAction implements Action {
    final InputPanel panel;

    OpenInputAction(InputPanel panel) {
        this.panel = panel;
    }

    @Override
    public final void run() {
        GameCanvas.fromInput.open(Strings.inputPrompt(), new ParseInputAction(this),
                new CleanScreenAction(), 1);
        GameCanvas.inputSystem = GameCanvas.fromInput;
    }
}
