package game0;

/**
 * Yes of the equipment screen's unsaved-changes question: sends the items now in the slots, keeps
 * them as the saved state and leaves the screen.
 */
final class RenewYesAction implements Action {
    private final RenewAction owner;

    RenewYesAction(RenewAction owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        EquipmentScreen screen = this.owner.owner;
        // The same equip message that useSelected sends, once per slot that changed.
        byte mode = TerrainMidlet.isVip[TerrainMidlet.myInfo.typeId] ? (byte) 0 : (byte) 1;
        for (int i = 0; i < screen.savedIds.length; ++i) {
            if (screen.slotItemIds[i] != screen.savedIds[i] && screen.slotItemIds[i] != -1) {
                ChatManager.getInstance().sendItemAction(mode, screen.slotItemIds[i]);
            }
        }
        // Saved first, so that leave() restores the new state rather than the old one.
        screen.saveSlots();
        screen.leave();
    }
}
