/*
 * Shows the tutorial text, with a new TutorialScreen as the dialog's OK handler.
 */
package game0;

final class ShowTutorialAction implements Action {
   public final void run() {
      GameCanvas.showOkDialog(Strings.tutorialText(), new TutorialScreen());
   }
}
