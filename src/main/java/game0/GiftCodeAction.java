/*
 * Reads the text typed into the shared input form. Empty text shows an error whose OK button
 * restores the input. For the " giftcode" command the text is sent at once with an empty third
 * argument. Any other command opens a second input, titled options[1], for a reply.
 */
package game0;

final class GiftCodeAction implements Action {
   private final String[] names;
   private final String text;
   private final String[] options;

   GiftCodeAction(String[] names, String text, String[] options) {
      this.names = names;
      this.text = text;
      this.options = options;
   }

   public final void run() {
      if (GameCanvas.fromInput.list.getText().equals("")) {
         GameCanvas.showOkDialog(Strings.emptyInputText(), new RestoreInputAction2());
      } else {
         // names is the same array handed to ReplyAction, so the first answer reaches the reply
         // step through this slot.
         this.names[0] = GameCanvas.fromInput.list.getText();
         if (this.text.equals(" giftcode")) {
            ChatManager.getInstance().sendGiftCode(this.text, this.names[0], "");
            GameCanvas.sendDialog(Strings.requestSentText());
         } else {
            GameCanvas.fromInput.open(this.options[1], new ReplyAction(this.names, this.text), new CleanScreenAction(), 1);
            GameCanvas.inputSystem = GameCanvas.fromInput;
         }
      }

   }
}
