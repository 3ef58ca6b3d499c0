/*
 * Invites the player selected in the list screen held by the item info and shows a waiting dialog.
 */
package game3;

final class InviteAction implements Action {
	private ItemInfo info;

	InviteAction(ItemInfo info) {
		this.info = info;
	}

	@Override
	public final void run() {
		PlayerListScreen list = this.info.screen;

		// An out-of-range selection, such as -1, does nothing, and the local user is never
		// invited.
		if ((list.selectedIndex >= 0) && (list.selectedIndex < list.entries.size())) {
			PlayerStats stats = (PlayerStats) list.entries.elementAt(list.selectedIndex);
			if (stats.userId != TerrainMidlet.myInfo.userId) {
				GameService.getInstance().sendInvite(stats.userId);
				GameCanvas.sendDialogWating(Strings.invitingText() + "...");
			}
		}
	}
}
