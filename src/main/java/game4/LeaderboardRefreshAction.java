/*
 * Dismisses the given item-list screen through its static helper when run.
 */
package game4;

final class LeaderboardRefreshAction implements Callback {
    private ItemListScreen screen;

    @Override
    public final void run() {
        ItemListScreen.dismiss(this.screen);
    }

    LeaderboardRefreshAction(ItemListScreen screen) {
        this.screen = screen;
    }
}
