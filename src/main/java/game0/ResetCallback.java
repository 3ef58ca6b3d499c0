package game0;

final class ResetCallback implements Action {
    private ItemListPanel target;

    ResetCallback(ItemListPanel target) {
        this.target = target;
    }

    /**
     * Outside quantity mode this asks the panel to close. Inside it, it leaves the mode and clears
     * the pending count.
     */
    @Override
    public final void run() {
        if (!this.target.quantityMode) {
            this.target.active = true;
        } else {
            this.target.quantityMode = false;
            this.target.getSelectedItem().countB = 0L;
            this.target.centerCommand = this.target.infoCommand;
        }
    }
}
