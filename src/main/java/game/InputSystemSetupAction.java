/*
 * Configures the shared fromInput's prompt and handlers first, then installs it as GameCanvas's
 * active input system.
 */
package game;

final class InputSystemSetupAction implements Action {

    @Override
    public final void run() {
        GameCanvas.fromInput.setup(Strings.inputPrompt(), new InputHandler(), new ClearCanvasAction2(), 3);
        GameCanvas.inputSystem = GameCanvas.fromInput;
    }
}
