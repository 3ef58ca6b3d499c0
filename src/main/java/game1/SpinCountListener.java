/*
 * Reads the number typed into the shared input form. A value from 1 to 100 is stored as spinCount
 * on the owner chain, a spin request is sent and spinPending is set. The request type byte is 0
 * when owner.mode is 0 and 1 otherwise. A value outside that range, or text that is not a number,
 * only shows an error dialog, and GameCanvas.clean runs afterwards in every case.
 */
package game1;

final class SpinCountListener implements Action {
    
    SpinController owner;
    
    SpinCountListener(SpinController owner) {
        this.owner = owner;
    }
    
    @Override
    public final void run() {
        try {
            String result = "";
            // parseInt throws on empty or non-numeric text, and the catch below turns that into an
            // error dialog.
            int value = Integer.parseInt(GameCanvas.fromInput.textField.getText());
            if (value >= 1 && value <= 100) {
                this.owner.options.owner.spinCount = value;
                if (this.owner.mode == 0) {
                    GameProgress.getInstance().requestSpin((byte) 0, value);
                    this.owner.options.owner.spinPending = true;
                } else {
                    GameProgress.getInstance().requestSpin((byte) 1, value);
                    this.owner.options.owner.spinPending = true;
                }
                result = "s\u1ed1 l\u1ea7n quay: " + value;
            } else {
                result = "Vui l\u00f2ng nh\u1eadp t\u1eeb 1 \u0111\u1ebfn 100";
            }
            GameCanvas.sendDialog(result);
        } catch (Exception ex) {
            GameCanvas.sendDialog("Vui long nhap so hop le");
        }
        GameCanvas.clean();
    }
}
