/*
 * Sends a gold exchange offer to the target of the owning command's screen, taking the amount from
 * the shared input dialog, and then clears the canvas state.
 */
package game2;

final class TransferGoldAction implements Action {
   private ExchangeCommand owner;

    TransferGoldAction(ExchangeCommand command) {
        this.owner = command;
    }

    @Override
    public void run() {
        try {
            if(GameCanvas.fromInput.inputField.getText()!=null)
            {
                // Empty text sends the selected item index, cast to byte, in place of an amount.
                // Both branches reset the target's offer to 0 before sending.
                if ("".equals(GameCanvas.fromInput.inputField.getText()))
                {
                    GameCanvas.sendDialog(Strings.waitMessage());
                    owner.screen.getTarget().offer = 0;
                    GameClient.getInstance().sendExchange((byte)1,(byte)0,owner.screen.getTarget().id, (byte)owner.screen.selectedItem);
                }
                else
                {
                    // Non-numeric text throws before anything is sent, so nothing goes out and
                    // GameCanvas.clean is not reached.
                    long goldAmount = Long.parseLong(GameCanvas.fromInput.inputField.getText());

                    GameCanvas.sendDialog(Strings.waitMessage());    
                    owner.screen.getTarget().offer = 0;  
                    GameClient.getInstance().sendExchange((byte)1,(byte)0,owner.screen.getTarget().id, goldAmount);
                 
                }
                 
                 GameCanvas.clean();
            }

            
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
    }
}
