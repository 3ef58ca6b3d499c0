/*
 * First step of a text prompt. An empty entry shows a message whose command reopens the input; any
 * other text is stored in values[0].
 */
package game;

final class TextInputAction2 implements Action {
   private final String[] values;
   private final String command;
   private final String[] choices;

   TextInputAction2(String[] _values, String _command, String[] _choices) {
      this.values = _values;
      this.command = _command;
      this.choices = _choices;
   }

   @Override
   public final void run() {
      if (GameCanvas.fromInput.textField.getText().equals("")) {
         GameCanvas.showMessage(Strings.emptyInputText(), new ShowInputCommand());
      } else {
         this.values[0] = GameCanvas.fromInput.textField.getText();
         // A command equal to " giftcode" (leading space included) is sent at once. Any other
         // command opens a second prompt titled choices[1], and its SubmitTextAction gets the same
         // values array.
         if (this.command.equals(" giftcode")) {
            GameController.getController().sendGiftCode(this.command, this.values[0], "");
            GameCanvas.sendDialog(Strings.sentText());
         } else {
            GameCanvas.fromInput.open(this.choices[1], new SubmitTextAction(this.values, this.command), new CancelTextAction(), 1);
            GameCanvas.inputSystem = GameCanvas.fromInput;
         }

      }
   }
}
