/*
 * Action that passes the lobby's static headerText to LobbyMenu.openUrl when run.
 */
package game2;

final class ExecuteAction implements Action {

	private LobbyMenu lobby;

	ExecuteAction(LobbyMenu lobby) {
		this.lobby = lobby;
	}

	@Override
	public final void run() {
		LobbyMenu.openUrl(LobbyMenu.headerText);
	}
}
