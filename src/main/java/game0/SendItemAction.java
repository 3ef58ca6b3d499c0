/*
 * For the selected list entry, a level of -1 does nothing. Any other level is requested through
 * ChatManager, and a wait dialog is shown. ItemListScreen2's scroll and selection are reset to 0,
 * and BattleLobby.mode takes the entry's sortKey.
 */
package game0;

final class SendItemAction implements Action {
	private ListMenu owner;

	SendItemAction(ListMenu owner) {
		this.owner = owner;
	}

	@Override
	public final void run() {
		byte itemLevel = ((MenuItem) this.owner.items.elementAt(this.owner.selectedIndex)).level;
		if (itemLevel != -1) {
			ChatManager.getInstance().requestLevel(itemLevel);
			GameCanvas.sendDialogWaiting(Strings.waitText());
			ItemListScreen2.scrollPos = 0;
			ItemListScreen2.scrollTarget = 0;
			ItemListScreen2.selected = 0;
			BattleLobby.mode = ((MenuItem) this.owner.items.elementAt(this.owner.selectedIndex)).sortKey;
		}
	}
}
