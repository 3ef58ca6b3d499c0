/*
 * Action that returns to the menu screen by calling its onShow.
 */
package game3;

final class GoBackAction implements Action {
    @Override
    public final void run() {
        MenuScreen2.instance.onShow();
    }
}
