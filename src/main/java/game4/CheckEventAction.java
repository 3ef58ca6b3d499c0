/*
 * Handles the select action on the upgrade screen. Outside buy mode it switches a for-sale item
 * into buy mode with quantity 99. In buy mode it buys directly when only one price is set, or
 * offers both currencies as a two-item menu.
 */
package game4;

import java.util.Vector;

final class CheckEventAction implements Callback {
	final UpgradeScreen screen;

	@Override
	public final void run() {
		if (!this.screen.buyMode && (UpgradeScreen.selectedItem().kind == 36 ||
									 UpgradeScreen.selectedItem().kind == 37)) {
			// Kinds 36 and 37 also get a confirm dialog, and the method still goes on to the
			// view-mode branch below.
			GameCanvas.showConfirmChoice(Strings.textConfirmAction(), new ConfirmUseAction(this),
										 new CancelUseAction(this));
		}
		if (this.screen.buyMode) {
			// A price of -1 means that currency is not offered. Currency 0 is the first price and
			// 1 the second. With both at -1 nothing is bought.
			if (UpgradeScreen.selectedItem().firstPrice == -1 || UpgradeScreen.selectedItem().secondPrice == -1) {
				if (UpgradeScreen.selectedItem().firstPrice != -1) {
					this.screen.purchase((byte) 0, UpgradeScreen.selectedItem().kind,
										 UpgradeScreen.quantity);
				} else if (UpgradeScreen.selectedItem().secondPrice != -1) {
					this.screen.purchase((byte) 1, UpgradeScreen.selectedItem().kind,
										 UpgradeScreen.quantity);
				}
				return;
			}
			Vector items = new Vector();
			items.addElement(new MenuItem2(Strings.textOption1(),
										   new FirstPurchaseAction(this)));
			items.addElement(new MenuItem2(Strings.textOption2(),
										   new SecondPurchaseAction(this)));
			GameCanvas.itemMenu.showMenu(items, 2);
		} else if (!this.screen.buyMode) {
			if (UpgradeScreen.selectedItem().notForSale) {
				return;
			}
			this.screen.buyMode = true;
			UpgradeScreen.quantity = 99;
		}
	}

	CheckEventAction(UpgradeScreen screen) {
		this.screen = screen;
	}
}
