/*
 * Opens the shared input dialog with the host option prompt, confirm and cancel actions and input
 * type 1, then makes it the active input system.
 */
package game3;

final class OpenInputAction implements Action {
    final HostOptionAction host;

    OpenInputAction(HostOptionAction host) {
        this.host = host;
    }

    @Override
    public final void run() {
        GameCanvas.fromInput.showMessage(Strings.hostOptionPrompt(), new HostOptionConfirmAction(this), new InputCancelAction(), 1);
        GameCanvas.inputSystem = GameCanvas.fromInput;
    }
}
