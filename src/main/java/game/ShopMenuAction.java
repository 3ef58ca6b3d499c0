/*
 * Opens a four-entry menu with selection index 0: coin and gold purchases, each with its own
 * action, then two SpinAction entries that differ only in the byte passed, 0 or 1.
 */
package game;

import java.util.Vector;

final class ShopMenuAction implements Action {
    final WheelScreen owner;

    ShopMenuAction(WheelScreen owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        Vector commands = new Vector();
        commands.addElement(new MenuCommand("1000 " + Strings.coinUnit(), new BuyThousandAction(this)));
        commands.addElement(new MenuCommand("1 " + Strings.goldUnit(), new BuyOneAction(this)));
        commands.addElement(new MenuCommand("Quay nhi\u1ec1u b\u1eb1ng xu", new SpinAction(this, (byte)0)));
        commands.addElement(new MenuCommand("Quay nhi\u1ec1u b\u1eb1ng l\u01b0\u1ee3ng", new SpinAction(this, (byte)1)));
        GameCanvas.menu.show(commands, 0);
    }
}
