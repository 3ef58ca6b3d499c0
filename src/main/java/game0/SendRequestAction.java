/*
 * Requests the selected item's id and shows a waiting dialog, but only when the index is in range
 * and that id is not the player's activeLevel.
 */
package game0;

final class SendRequestAction implements Action {
    private ScreenHolder screen;
    SendRequestAction(ScreenHolder screen) {
        this.screen = screen;
    }
    @Override
    public final void run() {
        ScreenItem item = null;
        ItemListScreen3 list = screen.screen;
        // The assignment inside the condition runs only after both bounds checks pass, because &&
        // short-circuits.
        if (list.selectedIndex >= 0 && list.selectedIndex < list.items.size() &&
            (item = (ScreenItem)list.items.elementAt(list.selectedIndex)).id != TerrainMidlet.myInfo.activeLevel) {
            ChatManager.getInstance().sendRequest(item.id);
            GameCanvas.sendDialogWaiting(new StringBuffer().append(Strings.requestingMessage()).append("...").toString());
        }
    }
}
