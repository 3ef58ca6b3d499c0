/*
 * Reads the number typed into the shared input field. A value from 1 to 100 is stored on the
 * owner's slot spin, sent over the network with flag 0 or 1 depending on the owner's mode, and the
 * spin is marked as changed. Any other number, or text that does not parse, only shows a message.
 * GameCanvas.clean runs afterwards in every case.
 */
package game4;

final class SpinCountListener implements Callback {
   SpinMenu owner;

   SpinCountListener(SpinMenu owner) {
      this.owner = owner;
   }

   @Override
   public final void run() {
      try {
         // Text that is not an integer throws here and reaches the catch, which shows the error
         // dialog.
         int count = Integer.parseInt(GameCanvas.fromInput.field.getText());
         String message;
         if (count >= 1 && count <= 100) {
            SpinMenu menu = this.owner;
            menu.slot.spin.spinCount = count;
            if (menu.mode == 0) {
               Network.getInstance().setSpinCount((byte)0, count);
               this.owner.slot.spin.spinChanged = true;
            } else {
               Network.getInstance().setSpinCount((byte)1, count);
               this.owner.slot.spin.spinChanged = true;
            }

            message = "số lần quay: " + count;
         } else {
            message = "Vui lòng nhập từ 1 đến 100";
         }

         GameCanvas.sendDialog(message);
      } catch (Exception e) {
         GameCanvas.sendDialog("Vui long nhap so hop le");
      }

      GameCanvas.clean();
   }
}
