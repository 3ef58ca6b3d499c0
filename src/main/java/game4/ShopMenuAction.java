/*
 * Builds and shows a four-entry menu: buy 1000 gold, buy one gem, and two multi-spin entries that
 * differ only in the mode byte given to SpinMenu.
 */
package game4;

import java.util.Vector;

// Opens the purchase options menu
final class ShopMenuAction implements Callback {

    final SpinWheelScreen owner;

    ShopMenuAction(SpinWheelScreen owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        Vector opts = new Vector();
        opts.addElement(new MenuItem2("1000 " + Strings.goldUnit(), new BuyThousandAction(this)));
        opts.addElement(new MenuItem2("1 " + Strings.gemUnit(), new BuyOneAction(this)));
        // Mode 0 for this entry and mode 1 for the next are passed to SpinMenu.
        opts.addElement(new MenuItem2("Quay nhi\u1ec1u b\u1eb1ng xu", new SpinMenu(this, (byte) 0)));
        opts.addElement(new MenuItem2("Quay nhi\u1ec1u b\u1eb1ng l\u01b0\u1ee3ng", new SpinMenu(this, (byte) 1)));
        GameCanvas.menu.show(opts, 0);
    }
}
