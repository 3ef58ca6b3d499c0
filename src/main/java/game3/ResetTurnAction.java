/*
 * Puts an ItemListScreen3 into quantity input. The quantity starts at 1, and every visible item
 * gets maxQuantity 0 and is unlocked. It then picks the chosen action from three menu items by the
 * selected item's defense and price, and drops any pending action.
 */
package game3;

final class ResetTurnAction implements Action {

	private ItemListScreen3 screen;

	private final MenuItem choiceA;
	private final MenuItem choiceB;
	private final MenuItem choiceC;

	ResetTurnAction(ItemListScreen3 screen, MenuItem first, MenuItem second, MenuItem third) {
		this.screen = screen;
		choiceA = first;
		choiceB = second;
		choiceC = third;
	}

	@Override
	public final void run() {
		screen.inputMode = true;
		screen.quantity = 1;

		for (int i = 0; i < screen.visibleItems.size(); i++) {
			((Item) screen.visibleItems.elementAt(i)).maxQuantity = 0L;
			((Item) screen.visibleItems.elementAt(i)).locked = false;
		}
		// choiceA when neither defense nor price is -1, choiceB when only price is -1, and choiceC
		// whenever defense is -1, whatever the price.
		screen.chosenAction = screen.selectedItem.defense != -1
				&& screen.selectedItem.price != -1 ? choiceA
				: (screen.selectedItem.price == -1
						&& screen.selectedItem.defense != -1 ? choiceB
						: choiceC);
		screen.pendingAction = null;
	}
}
