/*
 * Refuses when the player is ready with a character other than the one now selected. Otherwise it
 * sends the enter-room request and opens the item list screen if one exists, else the lobby menu.
 */
package game1;

final class EnterRoomAction implements Action {
	private CharacterSelectScreen owner;

	EnterRoomAction(CharacterSelectScreen owner) {
		this.owner = owner;
	}

	@Override
	public final void run() {
		PlayerInfo slot = (PlayerInfo) owner.slots.elementAt(CharacterSelectScreen.getMyIndex(owner));
		if (slot.ready && slot.characterId != CharacterSelectScreen.getSelectedId(owner)) {
			GameCanvas.sendDialog(Strings.slotTakenText());
			return;
		}
		GameProgress.getController().sendEnterRoom();
		if (ItemListScreen3.current == null) {
			LobbyMenu.openAction.execute();
		} else {
			ItemListScreen3.openAction.execute();
		}
	}
}
