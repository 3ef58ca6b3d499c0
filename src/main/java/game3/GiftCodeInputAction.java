/*
 * Takes the first answer of a text-input exchange for a command. Empty text shows a warning
 * message; otherwise the text is stored in values[0], the same array later handed to the follow-up
 * input action.
 */
package game3;

final class GiftCodeInputAction implements Action {

   private final String[] values;
   private final String command;
   private final String[] prompts;


   GiftCodeInputAction(String[] values, String command, String[] prompts) {
      this.values = values;
      this.command = command;
      this.prompts = prompts;
   }

   @Override
   public final void run() {
      if(GameCanvas.fromInput.textField.getText().equals("")) {
         GameCanvas.showMessage(Strings.emptyInputText(), new EmptyCodeAction());
      } else {
         this.values[0] = GameCanvas.fromInput.textField.getText();
         // Only the exact string " giftcode", leading space included, is sent at once with an
         // empty second value; any other command asks for a second input using prompts[1].
         if(this.command.equals(" giftcode")) {
            GameClient.getInstance().sendInputCommand(this.command, this.values[0], "");
            GameCanvas.sendDialog(Strings.requestSentText());
         } else {
            GameCanvas.fromInput.showInput(this.prompts[1], new SecondInputAction(this.values, this.command), new CancelInputAction(), 1);
            GameCanvas.inputSystem = GameCanvas.fromInput;
         }
      }
   }
}
