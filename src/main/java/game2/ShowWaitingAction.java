package game2;

/*
 *   Cancels the pending request and shows the waiting dialog.
 */
final class ShowWaitingAction implements Action
{

   @Override
public final void run() {
    	// The cancel is sent before the waiting dialog appears.
    	GameClient.getInstance().cancelRequest();
        GameCanvas.sendDialogWating(Strings.sendingText());
    }
}
