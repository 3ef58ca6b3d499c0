package game0;

/**
 * Xử lý số lượng nhập vào cho mục đang chọn.
 */
final class GoldInputAction implements Action {
   private PurchaseAction parentScreen;

   GoldInputAction(PurchaseAction parent) {
      this.parentScreen = parent;
   }

   @Override
   public void run() {
      try {
         if (GameCanvas.fromInput.list.getText() != null) {
            if (GameCanvas.fromInput.list.getText() != "") {
               long amount = Long.parseLong(GameCanvas.fromInput.list.getText());
               GameCanvas.sendDialog(Strings.pleaseWaitText());
               this.parentScreen.target.getSelectedItem().countB = 0L;
               ChatManager.getInstance().sendPurchase((byte)1, (byte)0, this.parentScreen.target.getSelectedItem().weight, amount);
            } else {
               GameCanvas.sendDialog(Strings.pleaseWaitText());
               this.parentScreen.target.getSelectedItem().countB = 0L;
               ChatManager.getInstance().sendPurchase((byte)1, (byte)0, this.parentScreen.target.getSelectedItem().weight, (byte)this.parentScreen.target.quantity3);
            }

            GameCanvas.clean();
         }
      } catch (NumberFormatException e) {
         e.printStackTrace();
      }

   }
}
