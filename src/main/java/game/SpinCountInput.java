/*
 * Reads the spin count typed into the shared input form and, for 1 to 100 inclusive, stores it on
 * the owner's wheel, sends a spin request and marks the spin as requested.
 */
package game;

final class SpinCountInput implements Action {
   SpinAction owner;

   SpinCountInput(SpinAction owner) {
      this.owner = owner;
   }

   @Override
   public final void run() {
      String message;
      try {
         int count = Integer.parseInt(GameCanvas.fromInput.textField.getText());
         if (count >= 1 && count <= 100) {
            this.owner.screen.wheel.spinCount = count;
            // A spinMode of 0 sends type 0; any other value sends type 1.
            if (this.owner.spinMode == 0){
                Engine.getInstance().requestSpin((byte) 0, count);
                this.owner.screen.wheel.spinRequested = true;
            } else {
                Engine.getInstance().requestSpin((byte) 1, count);
                this.owner.screen.wheel.spinRequested = true;
            }
            message = "s\u1ed1 l\u1ea7n quay: " + count;
         } else {
            message = "Vui l\u00f2ng nh\u1eadp t\u1eeb 1 \u0111\u1ebfn 100";
         }
         GameCanvas.sendDialog(message);
      } catch (Exception e) {
         GameCanvas.sendDialog("Vui long nhap so hop le");
      }
      GameCanvas.clean();
   }
}
