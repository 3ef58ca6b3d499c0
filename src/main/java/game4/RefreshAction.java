/*
 * Callback that re-shows the main menu through onShow.
 */
package game4;

final class RefreshAction implements Callback {
   @Override
   public final void run() {
      MainMenu.instance.onShow();
   }
}
