/*
 * Leaves the equipment screen at once if every slot matches its equipped id. Otherwise it asks
 * whether to save, using the save and discard actions.
 */
package game3;

final class RenewAction implements Action {
    final EquipScreen screen;

    RenewAction(EquipScreen screen) {
        this.screen = screen;
    }

    @Override
    public final void run() {
        int index = 0;

        while (true) {
            if (index >= this.screen.slotIds.length) {
                this.screen.leave();
                return;
            }

            // The first slot that differs is enough to ask; an empty slot array leaves at once.
            if (this.screen.equipped[index] != this.screen.slotIds[index]) {
                break;
            }

            ++index;
        }

        GameCanvas.sendConfirm(Strings.unsavedChangesMessage(), new SaveChangesAction(this), new DiscardChangesAction(this));
    }
}
