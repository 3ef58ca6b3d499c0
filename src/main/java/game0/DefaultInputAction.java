package game0;

/**
 * OK of the name input: looks the typed player up so that the player can be invited.
 */
final class DefaultInputAction implements Action {
    @Override
    public final void run() {
        String name = GameCanvas.fromInput.list.getText();
        if (name == null || name.equals("")) {
            return;
        }
        // The answer (36) lists the players found; the one whose name equals this text is
        // invited (ServerMessageHandler.notifyInvites reads the input again).
        GameCanvas.sendDialogWaiting(Strings.pleaseWait());
        ChatManager.getInstance().findPlayer(name);
    }
}
