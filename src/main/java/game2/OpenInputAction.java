/*
 * Opens the shared input dialog to enter a value for the selected player of an ItemListScreen; the
 * value is confirmed through PlayerInputConfirmAction.
 */
package game2;

final class OpenInputAction implements Action {
    final ItemListScreen owner;

    OpenInputAction(ItemListScreen list) {
        this.owner = list;
    }

    @Override
    public final void run() {
        int count = this.owner.selectedIndex;
        // An out-of-range selection does nothing. While GameCanvas.inputCooldown is positive, only
        // a locked message appears.
        if (count >= 0 && count < this.owner.items.size()) {

            if (GameCanvas.inputCooldown > 0) {
                GameCanvas.sendDialog(Strings.inputLockedMessage());
                return;
            }

            PlayerInfo p = (PlayerInfo) this.owner.items.elementAt(this.owner.selectedIndex);
              GameCanvas.fromInput.showInput(Strings.inputPrompt() + p.name + ":", new PlayerInputConfirmAction(this), new PlayerInputCancelAction(), 0);
        GameCanvas.inputSystem = GameCanvas.fromInput;
            
        }
    }
}
