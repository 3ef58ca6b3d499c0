/*
 * Toggles the local player's ready state in the room, sending the current selection before the
 * ready flag.
 */
package game3;

final class SendAction implements Action {
	private RoomScreen screen;

	SendAction(RoomScreen screen) {
		this.screen = screen;
	}

	@Override
	public final void run() {
		// While cooldown is nonzero the press does nothing.
		if (this.screen.cooldown == 0) {
			
			PlayerInfo info = (PlayerInfo) this.screen.players.elementAt(RoomScreen.getOwnIndex(this.screen));
			
			boolean ready = info.ready;
			
			// Becoming ready needs money at least the value getStartButton returns and sets
			// cooldown to 30; unreadying needs neither.
			if (!ready) 
			{
				if (TerrainMidlet.myInfo.money < RoomScreen.getStartButton(this.screen)) 
				{
					GameCanvas.sendDialog(Strings.notEnoughMoneyText());
					return;
				}
				this.screen.cooldown = 30;
			}
			boolean unready = !ready;

			GameCanvas.sendDialogWating(Strings.sendingText());

			GameService.getInstance().sendSelection(this.screen.selection);
			// Sends the inverse of the current ready flag.
			GameService.getInstance().sendReady(unready);
		}
	}
}
