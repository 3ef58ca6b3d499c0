/*
 * Asks the server to refresh, then shows a waiting dialog with the refresh text.
 */
package game3;

final class SendWaitingAction implements Action {
	@Override
	public final void run() {
		GameClient.getInstance().sendRefresh();
		GameCanvas.sendDialogWating(Strings.refreshWaiting());
	}
}
