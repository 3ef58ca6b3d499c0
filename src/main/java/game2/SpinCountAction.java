/*
 * Reads a spin count from the shared input field, accepts only 1 to 100, stores it on the slot
 * owner, sends it with a 0 or 1 mode byte and flags the update, then shows a result dialog.
 * Cleanup runs on every path.
 */
package game2;

final class SpinCountAction
implements Action {
    SpinMenu host;

    SpinCountAction(SpinMenu host) {
        this.host = host;
    }

    @Override
    public final void run() {
        String message;
        try {
            int count = Integer.parseInt(GameCanvas.fromInput.inputField.getText());
            if (count >= 1 && count <= 100) {
                this.host.slot.owner.spinCount = count;
                if (this.host.mode == 0) {
                    GameClient.getInstance().setSpinCount((byte)0, count);
                    this.host.slot.owner.spinUpdated = true;
                } else {
                    GameClient.getInstance().setSpinCount((byte)1, count);
                    this.host.slot.owner.spinUpdated = true;
                }
                message = "s\u1ed1 l\u1ea7n quay: " + count;
            } else {
                message = "Vui l\u00f2ng nh\u1eadp t\u1eeb 1 \u0111\u1ebfn 100";
            }
            GameCanvas.sendDialog(message);
        }
        catch (Exception e) {
            GameCanvas.sendDialog("Vui long nhap so hop le");
        }
        GameCanvas.clean();
    }
}
