/*
 * Calls onShow again on the shared MenuScreen2 instance when run.
 */
package game3;

final class MenuCallbackAction implements Action {

   @Override
   public final void run() {
      MenuScreen2.instance.onShow();
   }
}
