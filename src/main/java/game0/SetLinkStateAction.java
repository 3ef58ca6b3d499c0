package game0;

final class SetLinkStateAction implements Action{
	private ItemListPanel owner;

    private final MenuItem2 primary;
    private final MenuItem2 secondary;
    private final MenuItem2 fallback;

	SetLinkStateAction(final ItemListPanel itemListPanel, final MenuItem2 primary, final MenuItem2 secondary, final MenuItem2 fallback) {
		owner = itemListPanel;
        this.primary = primary;
        this.secondary = secondary;
        this.fallback = fallback;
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
