package game0;

/**
 * OK of the second field of the card top-up form (RewardScreen "napthe:"): sends the command with
 * both fields.
 */
final class ReplyAction implements Action {
    private final String[] values;
    private final String command;

    ReplyAction(String[] values, String command) {
        this.values = values;
        this.command = command;
    }

    @Override
    public final void run() {
        if (GameCanvas.fromInput.list.getText().equals("")) {
            GameCanvas.showOkDialog(Strings.emptyInputText(), new RestoreInputAction2());
            return;
        }
        this.values[1] = GameCanvas.fromInput.list.getText();
        GameCanvas.clean();
        ChatManager.getInstance().sendGiftCode(this.command, this.values[0], this.values[1]);
        GameCanvas.sendDialog(Strings.requestSentText());
    }
}
