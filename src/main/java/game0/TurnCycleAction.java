/*
 * Each run does one thing: clears the busy flag if set, or else clears pending work if the lobby
 * is locked, or else steps the shared page through 0, 1, 2 and back to 0.
 */
package game0;

final class TurnCycleAction implements Action {

    private BattleLobby screen;

    TurnCycleAction(BattleLobby screen) {
        this.screen = screen;
    }

    @Override
    public final void run() {
        if (BattleLobby.isBusy(this.screen)) {
            BattleLobby.setBusy(this.screen, false);
        } else if (BattleLobby.isLocked(this.screen)) {
            BattleLobby.clearPending(this.screen);
        } else if (BattleLobby.page < 2) {
            BattleLobby.page++;
        } else {
            BattleLobby.page = 0;
        }
    }
}
