/*
 * Sends an invite to the friend highlighted in the list and shows a waiting dialog. An
 * out-of-range selection or the player's own entry does nothing.
 */
package game1;

final class InviteFriendAction implements Action { private FriendMenu owner;

	InviteFriendAction(FriendMenu owner) { this.owner = owner; }

	@Override
	public final void run() {
		ListView list = owner.list;
		int index = list.selectedIndex;
		if (index >= 0 && index < list.items.size()) {
			FriendInfo friend = (FriendInfo) list.items.elementAt(index);
			if (friend.userId != TerrainMidlet.myInfo.userId) {
				GameProgress.getController().sendInvite(friend.userId);
				GameCanvas.sendDialogWating(Strings.invitingText() + "...");
			}
		}
	}
}
