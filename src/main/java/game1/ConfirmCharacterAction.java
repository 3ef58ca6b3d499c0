/*
 * Toggles the player's ready state on character select. It does nothing while readyDelay is
 * nonzero. Readying needs enough money and starts a 30-count delay. Both readying and unreadying
 * send the selection first, then the new ready flag.
 */
package game1;

final class ConfirmCharacterAction implements Action { private CharacterSelectScreen owner;

	ConfirmCharacterAction(CharacterSelectScreen owner) { this.owner = owner; }

	@Override
	public final void run() {
		if (owner.readyDelay == 0) {
			boolean ready = ((PlayerInfo) owner.slots.elementAt(CharacterSelectScreen.getMyIndex(owner))).ready;
			boolean makeReady = ready ? false : true;
			// Getting ready needs enough money for the chosen character
			if (!ready) {
				if (TerrainMidlet.myInfo.money < CharacterSelectScreen.getCost(owner)) {
					GameCanvas.sendDialog(Strings.notEnoughMoneyText());
					return;
				}
				owner.readyDelay = 30;
			}
			GameCanvas.sendDialogWating(Strings.pleaseWaitText());
			GameProgress.getController().sendCharacter(owner.selection);
			GameProgress.getController().sendReady(makeReady);
		}
	}
}
