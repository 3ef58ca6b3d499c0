/*
 * Shows the shared MenuScreen instance, which must already exist when this runs.
 */
package game;

final class ScreenRefreshAction implements Action {

    @Override
    public final void run() {
        MenuScreen.instance.show();
    }
}
