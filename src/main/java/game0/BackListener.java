package game0;

/**
 * Back key of a clan's page.
 */
final class BackListener implements Action {
    @Override
    public final void run() {
        // A clan opened from the main menu goes back there; one opened from the list goes back to
        // the list.
        if (LevelListScreen.loaded || LevelListScreen.activeScreen.levels.size() == 0) {
            MainMenu.instance.show();
        } else {
            LevelListScreen.activeScreen.show();
        }
    }
}
