package game0;

/**
 * Cancel key. In a room it closes the open slot panel; on the level list it returns to the main
 * menu.
 */
final class CancelAction2 implements Action {
    private BattleLobby lobby;

    CancelAction2(BattleLobby lobby) {
        this.lobby = lobby;
    }

    CancelAction2(ListMenu list) {
    }

    @Override
    public final void run() {
        if (this.lobby != null) {
            BattleLobby.closeChat(this.lobby);
        } else {
            MainMenu.instance.show();
        }
    }
}
