/*
 * OK action of the shared input dialog for a transfer to the player selected by the command's
 * owner. A typed number is sent as the amount; with empty text, the owner's transferKind is sent
 * instead. Either way the player's pendingAmount is zeroed, a wait dialog is shown and the canvas
 * is cleaned. A non-numeric entry throws before anything is sent, so it is only printed.
 */
package game3;

final class ValueInputListener implements Action {
   private ExchangeCommand command;

   ValueInputListener(ExchangeCommand command) {
      this.command = command;
   }

   @Override
   public void run() {
      try {
         if (GameCanvas.fromInput.captchaInputField.getText() != null) {
            if (!"".equals(GameCanvas.fromInput.captchaInputField.getText())) {
               long amount = Long.parseLong(GameCanvas.fromInput.captchaInputField.getText());
               GameCanvas.sendDialog(Strings.pleaseWait());
               this.command.owner.getSelectedPlayer().pendingAmount = 0L;
               GameClient.getInstance().sendTransfer((byte)1, (byte)0, this.command.owner.getSelectedPlayer().playerId, amount);
            } else {
               GameCanvas.sendDialog(Strings.pleaseWait());
               this.command.owner.getSelectedPlayer().pendingAmount = 0L;
               GameClient.getInstance().sendTransfer((byte)1, (byte)0, this.command.owner.getSelectedPlayer().playerId, (byte)this.command.owner.transferKind);
            }

            GameCanvas.clean();
         }
      } catch (NumberFormatException e) {
         e.printStackTrace();
      }

   }
}
