package game0;

final class RenewAction implements Action {
    final EquipmentScreen owner;

    RenewAction(EquipmentScreen owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        // Any slot whose equipped id (slotItemIds) differs from the saved one asks once and returns;
        // the screen is left only when all match.
        for (int i = 0; i < this.owner.savedIds.length; ++i) {
            if (this.owner.slotItemIds[i] != this.owner.savedIds[i]) {
                GameCanvas.showChoiceDialog(Strings.unsavedChangesMessage(),
                        new RenewYesAction(this),
                        new RenewNoAction(this));
                return;
            }
        }
        this.owner.leave();
    }
}
