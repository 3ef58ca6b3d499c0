package game0;

/**
 * OK of a message dialog (GameCanvas.sendDialog) and of the options screen. With a dialog open it
 * closes the dialog, and reopens the main menu if it waits shut behind it; on the options screen
 * (no dialog) it returns to the screen the options were opened from, or to the main menu.
 */
final class OkAction implements Action {
    @Override
    public final void run() {
        if (GameCanvas.inputSystem != null) {
            GameCanvas.clean();
            // A menu entry that ended in a message left the main menu shut (busy); it reopens.
            if (GameCanvas.cScreen == MainMenu.instance && MainMenu.instance.busy) {
                MainMenu.instance.resetView();
            }
            return;
        }
        // Graphic mode 2 dropped the map packs (MapObjectManager.clearSpawns); the next battle's map
        // needs them, so they are read back from their saved copy, as the login's loadVersions does.
        if (MapObjectManager.mapData.size() == 0) {
            byte[] packs = GameCanvas.loadBytes("valuesdata2");
            if (packs != null) {
                GameCanvas.loadData(packs, (byte) 0);
            }
        }
        BaseScreen current = GameCanvas.cScreen;
        if (current != null && current.parent != null && current.parent != current) {
            BaseScreen back = current.parent;
            // Cleared so that a later opening from elsewhere does not return here.
            current.parent = null;
            back.show();
        } else {
            MainMenu.instance.show();
        }
    }
}
