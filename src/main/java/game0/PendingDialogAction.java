/*
 * If the level list has loaded, requests the player's clan and clears the dirty flag; otherwise it
 * shows the main menu.
 */
package game0;

final class PendingDialogAction implements Action {
    @Override
    public final void run() {
        if (LevelListScreen.loaded) {
            GameCanvas.sendDialog(Strings.pleaseWaitText());
            ChatManager.getInstance().requestClan(TerrainMidlet.myInfo.code);
            LevelListScreen.dirty = false;
        } else {
            MainMenu.instance.show();
        }
    }
}
