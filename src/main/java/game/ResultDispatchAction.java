/*
 * Ends a list screen's waiting state and sends the request its mode calls for; every branch but
 * the choice one also shows a loading dialog.
 */
package game;

final class ResultDispatchAction implements Action {

    private ItemListScreen screen;

    ResultDispatchAction(ItemListScreen waitListScreen) {
        this.screen = waitListScreen;
    }

    @Override
    public final void run() {
        screen.waiting = false;
        if (screen.mode <= 0) {
            // Modes 0 and below are choices sent as their negation, so mode -2 sends choice 2.
            GameController.getInstance().sendChoice((byte) (-screen.mode), screen.targetId);
        } else if (screen.mode == 3) {
            GameController.getInstance().requestPlay(true, -1);
            GameCanvas.sendDialogWating(Strings.loadingText());
        } else if (screen.mode == 5) {
            GameController.getInstance().sendJoin((byte) screen.targetId, GameContext.secondInstance.level.id);
            GameCanvas.sendDialogWating(Strings.loadingText());
        } else {
            GameController.getInstance().sendSelection(screen.targetId);
            GameCanvas.sendDialogWating(Strings.loadingText());
        }
    }
}
