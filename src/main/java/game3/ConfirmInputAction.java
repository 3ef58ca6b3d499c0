/*
 * Reads the text of the shared input form: empty text shows an error dialog, otherwise it becomes
 * the first answer and the same form asks prompts[1].
 */
package game3;

final class ConfirmInputAction implements Action {
   final MenuScreen2 panel;
   
   private final String[] answers;
   
   private final String[] prompts;

   ConfirmInputAction(MenuScreen2 list, String[] input, String[] answers) {
      this.panel = list;
      this.answers = input;
      this.prompts = answers;
   }

   @Override
   public final void run() {
      if (GameCanvas.fromInput.closeButton.getText().equals("")) {
         GameCanvas.showDialog(Strings.errorMessage(), new NoMoneyAction());
      } else {
         // Slot 0 holds this answer, and NameInputAction receives the same array, so the next step
         // fills the array this action wrote into.
         this.answers[0] = GameCanvas.fromInput.closeButton.getText();
         GameCanvas.fromInput.showMessage(this.prompts[1], new NameInputAction(this, this.answers, this.prompts), new RefreshPanelAction(this), 2);
         GameCanvas.inputSystem = GameCanvas.fromInput;
      }
   }
}
