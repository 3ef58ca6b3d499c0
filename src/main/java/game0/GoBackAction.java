/*
 * Returns to the main menu by showing the shared MainMenu instance.
 */
package game0;

final class GoBackAction implements Action {
    @Override
    public final void run() {
        MainMenu.instance.show();
    }
}
