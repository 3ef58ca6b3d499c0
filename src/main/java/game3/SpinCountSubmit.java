/*
 * Parses the number typed into the shared input field and, when it lies between 1 and 100, stores
 * it as the shop's spin count, sends a spin request typed by the menu's mode, and marks the spin
 * requested; one dialog reports the result.
 */
package game3;

final class SpinCountSubmit implements Action {

    SpinMenu menu;

    SpinCountSubmit(SpinMenu spinMenu) {
        menu = spinMenu;
    }

    @Override public final void run() {
        String str = null;
        try {
            int School = Integer.parseInt(GameCanvas.fromInput.textField.getText());
            if (School >= 1 && School <= 100) {
                menu.shopAction.shop.spinCount = School;
                if (menu.mode == 0) {
                    GameClient.getInstance().requestSpin((byte) 0, School);
                    menu.shopAction.shop.spinRequested = true;
                } else {
                    GameClient.getInstance().requestSpin((byte) 1, School);
                    menu.shopAction.shop.spinRequested = true;
                }
                str = "s\u1ed1 l\u1ea7n quay: " + School;
            } else {
                str = "Vui l\u00f2ng nh\u1eadp t\u1eeb 1 \u0111\u1ebfn 100";
            }
            GameCanvas.sendDialog(str);
        } catch (Exception error) {
            // Non-numeric text gets its own message, and clean runs after every path.
            GameCanvas.sendDialog("Vui long nhap so hop le");
        }
        GameCanvas.clean();
    }
}
