/*
 * Passes the static MenuScreen2.link to MenuScreen2.openUrl when run.
 */
package game3;

final class ConfirmMenuAction implements Action {

   private MenuScreen2 screen;


   ConfirmMenuAction(MenuScreen2 screen) {
      this.screen = screen;
   }

   @Override
   public final void run() {
      MenuScreen2.openUrl(MenuScreen2.link);
   }
}
