/*
 * Passes the main menu's static label to MainMenu.openUrl when run.
 */
package game0;

final class OpenLabelUrlAction implements Action {
   private MainMenu target;

   OpenLabelUrlAction(MainMenu target) {
      this.target = target;
   }

   public final void run() {
      MainMenu.openUrl(MainMenu.label);
   }
}
