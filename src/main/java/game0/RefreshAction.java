package game0;

final class RefreshAction implements Action{
	private EquipmentScreen target;

	RefreshAction(final EquipmentScreen screen) {
		target = screen;
	}

	@Override
	public final void run() {
        // The right key (and a second tap on an item) wears the selected item.
        target.useSelected();
    }
}
