/*
 * With LevelListScreen.menuOpen set, shows a wait message, requests the player's own avatar and
 * clears levelOpen; otherwise returns to the lobby.
 */
package game2;

final class ShowDialogAction implements Action {
    @Override
    public final void run() {
        if (LevelListScreen.menuOpen) {
            GameCanvas.sendDialog(Strings.waitMessage());
            GameClient.getInstance().requestAvatar(TerrainMidlet.myInfo.avatarId);
            LevelListScreen.levelOpen = false;
        } else {
            LobbyMenu.instance.onShow();
        }
    }
}
