/*
 * Opens the shared input with the owner title and confirm and cancel actions, then makes it the
 * active input system.
 */
package game1;

final class OpenInputAction2 implements Action {
   final OwnerMenuAction screen;

   OpenInputAction2(OwnerMenuAction screen) {
      this.screen = screen;
   }

   @Override
   public final void run() {
      GameCanvas.fromInput.open(Strings.ownerInputTitle(), new OwnerInputConfirmAction(this), new InputCancelAction(), 1);
      GameCanvas.inputSystem = GameCanvas.fromInput;
   }
}
