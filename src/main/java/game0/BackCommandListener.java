/*
 * When the grid screen is active, returns to its parent screen if one is set, otherwise steps the
 * list menu back; when inactive, asks the chat manager to navigate with code -2.
 */
package game0;

final class BackCommandListener implements Action {
    private SlotGridScreen screen;

    BackCommandListener(SlotGridScreen screen) {
        this.screen = screen;
    }

    @Override
    public final void run() {
        if (this.screen.active) {
            BaseScreen previous = this.screen.parent;
            if (previous != null) {
                previous.show();
                return;
            }

            ListMenu.instance.goBack();
        } else {
            ChatManager.getInstance().navigate((byte) -2);
        }

    }
}
