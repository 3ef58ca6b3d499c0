/*
 * Confirms the highlighted entry of an item list screen as a player account: its id updates the
 * shared game progress, and then a dialog text is sent to the canvas.
 */
package game1;

/**
 * Confirmation action for the selected player account.
 */
final class TransferAction implements Action {
    
    private ItemListScreen screen;
    
    TransferAction(ItemListScreen screen) {
        this.screen = screen;
    }
    
    /**
     * Handle item confirmation (selecting a player account).
     */
    @Override
    public final void run() {
        // When the list is null or the selected index is past its end, the action does nothing.
        if (screen.items != null && screen.items.size() > screen.selectedIndex) {
			PlayerInfo account = (PlayerInfo) screen.items.elementAt(screen.selectedIndex);
			if (account != null) {
                final int choice = account.id;
                final GameProgress progress = GameProgress.getInstance();
                progress.update(false, account.id);
                GameCanvas.sendDialog(Strings.getDialogText());
            }
        }
    }

}
