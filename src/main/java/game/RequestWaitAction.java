/*
 * Requests a refresh from the GameController, then shows a waiting dialog.
 */
package game;

final class RequestWaitAction implements Action {

    @Override
    public final void run() {
        GameController.getInstance().requestRefresh();
        GameCanvas.sendDialogWating(Strings.waitingText());
    }
}
