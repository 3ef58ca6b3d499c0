package game1;

final class ShowWaitingAction implements Action {
    @Override
    public final void execute() {
        // Sends the update request first, then shows the waiting dialog.
        GameProgress.getInstance().requestUpdate();
        GameCanvas.sendDialogWating(Strings.waitingText());
    }
}
