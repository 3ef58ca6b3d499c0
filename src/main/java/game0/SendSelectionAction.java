package game0;

final class SendSelectionAction implements Action {
    private InventoryScreen2 panel;
    SendSelectionAction(InventoryScreen2 panel) {
        this.panel = panel;
    }
    @Override
    public final void run() {
        // An empty list sends nothing.
        if (panel.items.size() == 0) {
            return;
        }
        panel.sendAsSelection = false;
        // pendingCount counts up from its current value and is reset to 0 at the end. count sizes
        // both arrays.
        for (int i = 0; i < panel.items.size(); i++) {
            if (((ItemInfo2)panel.items.elementAt(i)).equipped) {
                panel.pendingCount++;
            }
        }
        int count = panel.pendingCount;
        int[] ids = new int[count];
        int[] quantities = new int[count];
        int n = 0;
        for (int i = 0; i < panel.items.size(); i++) {
            ItemInfo2 item = (ItemInfo2)panel.items.elementAt(i);
            if (item.equipped) {
                // Loaded items send their weight as the id. Any loaded item switches the send to a
                // single selection message.
                if (item.loaded) {
                    panel.sendAsSelection = true;
                    ids[n] = (int)item.weight;
                } else {
                    ids[n] = item.id;
                }
                quantities[n] = (int)item.countB;
                n++;
                // The equipped mark is cleared as each item is collected.
                item.equipped = false;
            }
        }
        if (panel.sendAsSelection) {
            ChatManager.getInstance().sendSelection((byte)0, (byte)panel.pendingCount, ids, quantities);
        } else {
            // Otherwise the ids go out together in one item message (none when nothing is marked).
            if (count > 0) {
                ChatManager.getInstance().sendItem((byte)1, ids, (short)-1, (byte)-1);
            }
        }
        panel.pendingCount = 0;
    }
}
