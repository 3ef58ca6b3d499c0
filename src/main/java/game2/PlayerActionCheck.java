/*
 * Handles confirm on the unit shop for the selected unit. Outside buy mode it shows a prompt for
 * units with id 36 or 37 and switches to buy mode for units that are not yet owned. In buy mode it
 * picks a path from which costs differ from -1.
 */
package game2;

import java.util.Vector;

final class PlayerActionCheck implements Action {

	final UnitShopScreen screen;

	PlayerActionCheck(UnitShopScreen screen) {
		this.screen = screen;
	}

	@Override
	public final void run() {
		// The prompt does not return early, so the buy-mode check below still runs after the
		// prompt is shown.
		if (!this.screen.buyMode
				&& ((UnitShopScreen.selectedUnit()).id == 36
				|| (UnitShopScreen.selectedUnit()).id == 37)) {
			GameCanvas.showYesNoDialog(Strings.specialUnitPrompt(),
					new SpecialUnitConfirmAction(this),
					new SpecialUnitCancelAction(this));
		}
		if (!this.screen.buyMode) {
			if (!UnitShopScreen.selectedUnit().owned) {
				this.screen.buyMode = true;
				// Entering buy mode also sets the quantity limit to 99.
				UnitShopScreen.quantityLimit = 99;
			}
		} else if (UnitShopScreen.selectedUnit().sellCost != -1
				&& UnitShopScreen.selectedUnit().buyCost != -1) {
			// When both costs are present, the choice is left to a two-item popup.
			Vector items = new Vector();
			items.addElement(new MenuItem(Strings.reportText(),
					new SellAction(this)));

			items.addElement(new MenuItem(Strings.leaveText(),
					new LeaveAction(this)));

			GameCanvas.popupMenu.show(items, 2);
		} else if (UnitShopScreen.selectedUnit().sellCost != -1) {
			this.screen.buyUnits((byte) 0, UnitShopScreen.selectedUnit().id,
					UnitShopScreen.quantityLimit);
		} else if (UnitShopScreen.selectedUnit().buyCost != -1) {
			this.screen.buyUnits((byte) 1, UnitShopScreen.selectedUnit().id,
					UnitShopScreen.quantityLimit);
		}
	}
}
