/*
 * Reloads the owning ItemListScreen through GameProgress, choosing the request from the screen's
 * mode after clearing its reloaded flag. Every branch except the list request also shows a loading
 * dialog.
 */
package game1;

final class TradeResultAction implements Action {
    private ItemListScreen owner;

    TradeResultAction(ItemListScreen owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        ItemListScreen owner = this.owner;
        owner.reloaded = false;
        int mode = owner.mode;
        // Zero and negative modes are negated into a list type; for example, mode -2 requests list
        // 2 for the current page, with no waiting dialog.
        if (mode <= 0) {
            GameProgress progress = GameProgress.getInstance();
            progress.requestList((byte)(-owner.mode), owner.pageIndex);
            return;
        }
        if (mode == 3) {
            GameProgress.getInstance().requestOwnItems(true, -1);
            GameCanvas.sendDialogWating(Strings.loadingText());
            return;
        }
        // Mode 5 requests the items of the last opened level, with the page index narrowed to a
        // byte.
        if (mode == 5) {
            GameProgress.getInstance().requestLevelItems((byte)owner.pageIndex, LevelListScreen.lastInstance.level.id);
            GameCanvas.sendDialogWating(Strings.loadingText());
            return;
        }
        // Any other positive mode, such as 1, 2 or 4, requests a plain page.
        GameProgress.getInstance().requestPage(owner.pageIndex);
        GameCanvas.sendDialogWating(Strings.loadingText());
    }
}
