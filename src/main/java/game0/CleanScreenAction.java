/*
 * Runs GameCanvas.clean and is used as the dismiss choice of dialogs and input forms.
 */
package game0;

final class CleanScreenAction implements Action {
   public void run() {
      GameCanvas.clean();
   }
}
