/*
 * Shows the notice text in a dialog through GameCanvas.sendDialog.
 */
package game;

final class ShowDialogAction implements Action {
   @Override
   public final void run() {
      GameCanvas.sendDialog(Strings.noticeText());
   }
}
