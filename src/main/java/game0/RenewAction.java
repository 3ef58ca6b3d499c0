package game0;

final class RenewAction implements Action {
    final EquipmentScreen owner;

    RenewAction(EquipmentScreen owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        // Any slot where current differs from saved asks once and returns; commit runs only when
        // all match.
        for (int i = 0; i < this.owner.saved.length; ++i) {
            if (this.owner.current[i] != this.owner.saved[i]) {
                GameCanvas.showChoiceDialog(Strings.unsavedChangesMessage(),
                        new RenewYesAction(this),
                        new RenewNoAction(this));
                return;
            }
        }
        this.owner.commit();
    }
}
