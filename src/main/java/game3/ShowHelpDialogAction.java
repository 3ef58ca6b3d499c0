/*
 * Shows the help text message with a HelpDialogAction as its follow-up.
 */
package game3;

final class ShowHelpDialogAction implements Action {

   @Override
   public final void run() {
      GameCanvas.showMessage(Strings.helpText(), new HelpDialogAction());
   }
}
