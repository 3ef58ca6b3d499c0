/*
 * Asks GameProgress for an update and shows a waiting dialog.
 */
package game1;

final class ShowWaitingAction implements Action {
    @Override
    public final void run() {
        GameProgress.getInstance().requestUpdate();
        GameCanvas.sendDialogWating(Strings.waitingText());
    }
}
