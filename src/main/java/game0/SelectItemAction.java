package game0;

/**
 * Entry of the recipe screen's page menu: shows recipe index.
 */
final class SelectItemAction implements Action {
    private final BuildListAction owner;
    private final int index;

    SelectItemAction(BuildListAction owner, int index) {
        this.owner = owner;
        this.index = index;
    }

    @Override
    public final void run() {
        this.owner.menu.selectedIndex = this.index;
        this.owner.menu.rebuildCommands();
    }
}
