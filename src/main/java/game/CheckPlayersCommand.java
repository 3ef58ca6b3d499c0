/*
 * Calls ItemListScreen4's onEnter with the main menu and flags the owner's screen as having
 * requested a list, unless the shop's item list is empty.
 */
package game;

final class CheckPlayersCommand implements Action {

	private MenuAction owner;

	CheckPlayersCommand(MenuAction owner) {
		this.owner = owner;
	}

	@Override
	public final void run() {
		if (ShopScreen.allItems.size() == 0) {
			GameCanvas.sendDialog(Strings.emptyListMessage());
		} else {
			this.owner.screen.listRequested = true;
			ItemListScreen4.instance.onEnter(MenuScreen.instance);
		}
	}
}
