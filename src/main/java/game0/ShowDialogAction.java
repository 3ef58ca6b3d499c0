/*
 * Shows the notice text in a dialog when run.
 */
package game0;

final class ShowDialogAction implements Action {
   public final void run() {
      GameCanvas.sendDialog(Strings.noticeText());
   }
}
