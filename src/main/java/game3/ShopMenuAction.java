/*
 * Shows a four-entry menu for the wheel screen through the shared GameCanvas menu: entries
 * labelled 1000 xu and 1 luong bound to Buy1000Action and Buy1Action, then two literal-labelled
 * entries giving SpinMenu a mode byte of 0 or 1.
 */
package game3;

import java.util.Vector;

final class ShopMenuAction implements Action {

    ShopMenuAction(WheelScreen shop) {
        this.shop = shop;
    }

    @Override
    public final void run() {
        Vector v = new Vector();
        v.addElement(new MenuItem((new StringBuilder("1000 ")).append(Strings.xuText()).toString(),
                                   new Buy1000Action(this)));
        v.addElement(new MenuItem((new StringBuilder("1 ")).append(Strings.luongText()).toString(),
                                   new Buy1Action(this)));
        v.addElement(new MenuItem("Quay nhi\u1EC1u b\u1EB1ng xu",
                                   new SpinMenu(this, (byte) 0)));
        v.addElement(new MenuItem("Quay nhi\u1EC1u b\u1EB1ng l\u01B0\u1EE3ng",
                                   new SpinMenu(this, (byte) 1)));
        GameCanvas.menu.show(v, 0);
    }

    final WheelScreen shop;

}
