/*
 * Opens the spin wheel's payment menu at its first entry. Two entries run a single spin, one paid
 * in xu and one in luong. The other two open a WheelScreen for multiple spins, with mode 0 for xu
 * and mode 1 for luong.
 */
package game0;

import java.util.Vector;

final class PurchaseMenuAction implements Action {
	final SpinWheelScreen owner;

	PurchaseMenuAction(SpinWheelScreen owner) {
		this.owner = owner;
	}

	@Override
	public final void run() {
		Vector options = new Vector();
		options.addElement(new MenuItem2("1000 " + Strings.xuUnit(), new SingleXuSpinAction(this)));
		options.addElement(new MenuItem2("1 " + Strings.luongUnit(), new SingleLuongSpinAction(this)));
		options.addElement(new MenuItem2("Quay nhi\u1ec1u b\u1eb1ng xu", new WheelScreen(this, (byte) 0)));
		options.addElement(new MenuItem2("Quay nhi\u1ec1u b\u1eb1ng l\u01b0\u1ee3ng",
				new WheelScreen(this, (byte) 1)));
		GameCanvas.scrollList.open(options, 0);
	}
}
