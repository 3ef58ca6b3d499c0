package game0;

final class RefreshAction implements Action{
	private EquipmentScreen target;

	RefreshAction(final EquipmentScreen player2) {
		target = player2;
	}

	@Override
	public final void run() {
        // Delegates to the equipment screen's refresh when the action runs.
        target.refresh();
    }
}
