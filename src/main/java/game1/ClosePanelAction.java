/*
 * While a level-list refresh is pending, shows a wait dialog, requests a refresh by own avatar id
 * and marks the list unloaded; otherwise it returns to the lobby.
 */
package game1;

final class ClosePanelAction implements Action {

    @Override
    public final void run() {
        if (LevelListScreen.pendingRefresh) {
            GameCanvas.sendDialog(Strings.waitingText());
            GameProgress.getInstance().requestRefresh(game1.TerrainMidlet.myInfo.avatarId);
            LevelListScreen.loaded = false;
        } else {
            LobbyMenu.instance.onShow();
        }
    }
}
