/*
 * Re-sends the owning ItemListScreen's list request after a dialog, chosen by its mode: top lists
 * for mode 0 or below, everything for mode 3, a group list for mode 5, otherwise the current page.
 */
package game0;

final class AfterDialogAction implements Action{
	private ItemListScreen owner;

	AfterDialogAction(final ItemListScreen itemListScreen) {
		owner = itemListScreen;
	}
	@Override
	public final void run(){
        owner.pageRequested = false;
        // Modes of 0 or below are negated into the top-list category, so mode -2 asks for category
        // 2; this branch shows no waiting dialog.
        if (owner.mode <= 0) {
            ChatManager.getInstance().requestTopList((byte) -owner.mode, owner.currentPage);
            return;
        }
        if (owner.mode==3) {
        	ChatManager.getInstance().requestAll(true, -1);
            GameCanvas.sendDialogWaiting(Strings.waitingText());
            return;
        }
        if (owner.mode==5) {
            ChatManager.getInstance().requestGroupList((byte)owner.currentPage, LevelListScreen.pendingScreen.level.id);	
        	GameCanvas.sendDialogWaiting(Strings.waitingText());
        } else {
        	ChatManager.getInstance().requestPage(owner.currentPage);
            GameCanvas.sendDialogWaiting(Strings.waitingText());	
        }
	}
}
