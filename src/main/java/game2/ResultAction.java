package game2;

/*
 * ResultAction -- clears the screen's refresh flag, then sends a request
 * depending on the screen's `mode`:
 *
 *   mode <= 0  -> sendMode((byte) -mode, page)
 *   mode == 3  -> sendReady(true, -1), show the loading dialog
 *   mode == 5  -> sendItem((byte) page, level item id), show the loading dialog
 *   otherwise  -> sendSlot(page), show the loading dialog
 */
final class ResultAction implements Action
{ 
    private ItemListScreen screen;

    ResultAction(final ItemListScreen outer) {

        this.screen = outer;
    }

    @Override
	public final void run() {
        // Cleared first, so the early return below also resets it.
        screen.refreshPending = false;
        if (screen.mode <= 0) {
        	// Sends the negated mode: -2 sends 2 and 0 sends 0. No waiting dialog is shown on this
        	// path.
        	GameClient.getInstance().sendMode((byte) (-screen.mode), screen.pageIndex);
            return;
        }
        if (screen.mode == 3) {
        	GameClient.getInstance().sendReady(true, -1);
            GameCanvas.sendDialogWating(Strings.loadingText());
        }
        else if (screen.mode == 5) {
        	// The page is cast to byte, so pages above 127 wrap.
        	// LevelListScreen.levelInstance.level must be set.
        	GameClient.getInstance().sendItem((byte) screen.pageIndex, LevelListScreen.levelInstance.level.itemId);
            GameCanvas.sendDialogWating(Strings.loadingText());
        }
        else {
        	GameClient.getInstance().sendSlot(screen.pageIndex);
            GameCanvas.sendDialogWating(Strings.loadingText());
        }
    }
}
