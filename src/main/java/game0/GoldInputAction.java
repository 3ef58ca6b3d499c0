/*
 * Sends a purchase for the item selected on the purchase screen, using the amount typed into the
 * shared input dialog.
 */
package game0;

/**
 * Xử lý số lượng nhập vào cho mục đang chọn.
 */
final class GoldInputAction implements Action {
   private PurchaseAction purchase;

   GoldInputAction(PurchaseAction parent) {
      this.purchase = parent;
   }

   @Override
   public void run() {
      try {
         if (GameCanvas.fromInput.list.getText() != null) {
            if (GameCanvas.fromInput.list.getText() != "") {
               // Non-numeric text throws NumberFormatException, which is caught below, so nothing
               // is sent and the dialog stays open.
               long amount = Long.parseLong(GameCanvas.fromInput.list.getText());
               GameCanvas.sendDialog(Strings.pleaseWaitText());
               this.purchase.target.getSelectedItem().countB = 0L;
               ChatManager.getInstance().sendPurchase((byte)1, (byte)0, this.purchase.target.getSelectedItem().weight, amount);
            } else {
               GameCanvas.sendDialog(Strings.pleaseWaitText());
               this.purchase.target.getSelectedItem().countB = 0L;
               // In this branch the target's exchangeQuantity is sent, cast to byte, which keeps
               // only its low 8 bits; 200 would go out as -56.
               ChatManager.getInstance().sendPurchase((byte)1, (byte)0, this.purchase.target.getSelectedItem().weight, (byte)this.purchase.target.exchangeQuantity);
            }

            GameCanvas.clean();
         }
      } catch (NumberFormatException e) {
         e.printStackTrace();
      }

   }
}
