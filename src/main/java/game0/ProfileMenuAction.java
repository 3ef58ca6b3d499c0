package game0;

/**
 * Key of the profile screen: back to the main menu.
 */
final class ProfileMenuAction implements Action {
    @Override
    public final void run() {
        MainMenu.instance.show();
    }
}
