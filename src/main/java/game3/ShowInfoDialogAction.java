/*
 * Opens a dialog with the info text from Strings through sendDialog.
 */
package game3;

final class ShowInfoDialogAction implements Action {

   @Override
   public final void run() {
      GameCanvas.sendDialog(Strings.infoText());
   }
}
