/*
 * Shows the single shared main menu instance when run.
 */
package game0;

final class MainMenuEnterAction implements Action {
   public final void run() {
      MainMenu.instance.show();
   }
}
