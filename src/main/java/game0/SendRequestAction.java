package game0;

final class SendRequestAction implements Action {
    private ScreenHolder screen;
    SendRequestAction(ScreenHolder screen) {
        this.screen = screen;
    }
    @Override
    public final void run() {
        ItemListScreen3 l = screen.screen;
        ScreenItem u = null;
        ItemListScreen3 l2 = screen.screen;
        // Nothing is sent for an out-of-range selection or for the user's own entry.
        if (l2.selectedIndex >= 0 && l2.selectedIndex < l2.items.size() &&
            (u = (ScreenItem)l2.items.elementAt(l2.selectedIndex)).id != TerrainMidlet.myInfo.activeLevel) {
            ChatManager.getInstance().sendRequest(u.id);
            GameCanvas.sendDialogWating(new StringBuffer().append(Strings.requestingMessage()).append("...").toString());
        }
    }
}
