package game0;

final class SubmitNameAction implements Action {
    @Override
    public final void run() {
        String v = GameCanvas.fromInput.list.getText();
        // Names under 4 characters are rejected here and never sent.
        if (v.length() < 4) {
            GameCanvas.sendDialog(Strings.tooShortMessage());
            return;
        }
        GameCanvas.sendDialogWating(Strings.submittingMessage());
        ChatManager.getInstance().sendName(GameCanvas.fromInput.list.getText());
    }
}
