/*
 * Start handler: a ready player whose id is not the turn player id is told they cannot start;
 * otherwise the item list is requested.
 */
package game3;

final class StartAction implements Action {
	private RoomScreen screen;

	StartAction(RoomScreen screen) 
	{
		this.screen = screen;
	}
	
	@Override
	public final void run() 
	{
		PlayerInfo info = (PlayerInfo) this.screen.players
				.elementAt(RoomScreen.getOwnIndex(screen));
		
		if ((info.ready) && (info.playerId != RoomScreen.getTurnPlayerId(screen))) 
		{
			GameCanvas.sendDialog(Strings.cannotStartText());
		} 
		else 
		{
			GameService.getInstance().requestItemList();
			
			// Without a loaded item list the other screen is shown meanwhile.
			if (ItemListScreen4.items == null)
				MenuScreen2.instance.onShow();
			else
				ItemListScreen4.instance.onEnter();
			
				
		}
	}
}
