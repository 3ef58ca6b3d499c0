/*
 * Reopens the menu held by the MainScreen it was built with, through menu.open.
 */
package game0;

final class RefreshAction2 implements Action {
    private MainScreen owner;

    RefreshAction2(MainScreen owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        this.owner.menu.open();
    }
}
