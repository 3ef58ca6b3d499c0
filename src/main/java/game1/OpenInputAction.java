/*
 * Opens the shared input dialog with a prompt, a ConfirmInputAction and a ClearCanvasAction2, then
 * routes input to it.
 */
package game1;

final class OpenInputAction implements Action {
    @Override
    public final void run() {
        GameCanvas.fromInput.open(Strings.inputPrompt(), new ConfirmInputAction(), new ClearCanvasAction2(), 3);
        GameCanvas.inputSystem = GameCanvas.fromInput;
    }
}
