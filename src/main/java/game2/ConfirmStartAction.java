/*
 * Marks the screen reached through the BackAction3 as started and opens the item menu from the
 * lobby. If SlotMenu holds no items, it shows a message instead.
 */
package game2;

final class ConfirmStartAction implements Action{

	private BackAction3 t;

	ConfirmStartAction(BackAction3 t) {
		this.t = t;
	}
	@Override
	public final void run() {

		if (SlotMenu.allItems.size() == 0)
			GameCanvas.sendDialog(Strings.noItemsMessage());
		else {
			t.screen.started= true;
			ItemMenu.instance.onEnter(LobbyMenu.instance);
		}
	}
}
