package game0;

/**
 * The room host's start key: asks the server to start the match.
 */
final class ReadyAction implements Action {
    private final BattleLobby owner;

    ReadyAction(BattleLobby owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        // The host's key; like the players' ready key it waits for the cooldown to run out.
        if (this.owner.cooldown == 0) {
            this.owner.cooldown = 30;
            GameCanvas.sendDialogWaiting(Strings.waitingText());
            ChatManager.getInstance().sendStartGame();
        }
    }
}
