package game2;

/*
 * RefreshAction -- calls renewSelected() on the SlotMenu.
 */
final class RefreshAction implements Action {
    private SlotMenu menu;

    RefreshAction(final SlotMenu outer) {

        this.menu = outer;
    }

    @Override
	public final void run() {
        // Acts on the menu captured at construction.
        menu.renewSelected();
    }
}
