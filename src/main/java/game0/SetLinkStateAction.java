package game0;

final class SetLinkStateAction implements Action{
	private ItemListPanel owner;

    private final MenuItem2 primary;
    private final MenuItem2 secondary;
    private final MenuItem2 fallback;

	SetLinkStateAction(final ItemListPanel itemListPanel, final MenuItem2 cmd, final MenuItem2 cmd1, final MenuItem2 cmd2) {
		owner = itemListPanel;
        primary = cmd;
        secondary = cmd1;
        fallback = cmd2;
	}
	@Override
	public final void run() {
        owner.quantityMode   = true;
        owner.quantity = 1;
        for (int j = 0; j < owner.visibleItems.size(); j++) {
        	((ItemInfo2)owner.visibleItems.elementAt(j)).countB = 0L;
        	((ItemInfo2)owner.visibleItems.elementAt(j)).equipped = false;
        }
        // Primary applies when both prices (maxMp and price) are set. Secondary applies only when
        // price is -1 but maxMp is set. Otherwise fallback applies.
        owner.leftCommand = owner.selectedItem.maxMp != -1 && owner.selectedItem.price   != -1 ? primary : (owner.selectedItem.price  != -1 || owner.selectedItem.maxMp == -1 ? fallback : secondary);
        owner.centerCommand      = null;
    }
}
