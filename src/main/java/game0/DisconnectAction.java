/*
 * Disconnects from the chat server, then shows the disconnect waiting dialog.
 */
package game0;

final class DisconnectAction implements Action{
	@Override
	public final void run(){
        ChatManager.getInstance().disconnect();
        GameCanvas.sendDialogWaiting(Strings.disconnectText());
	}
}
