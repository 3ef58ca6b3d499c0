/*
 * Opens the shared input dialog with the connect prompt and its submit and cancel callbacks, then
 * makes that dialog the active input system.
 */
package game4;

final class ConnectAction implements Callback {
   @Override
   public final void run() {
      GameCanvas.fromInput.open(Strings.connectPrompt(), new InputSubmitAction(), new InputCancelAction(), 3);
      GameCanvas.inputSystem = GameCanvas.fromInput;
   }
}
