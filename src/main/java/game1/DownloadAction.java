/*
 * Action that calls onShow on the shared LobbyMenu instance.
 */
package game1;

final class DownloadAction implements Action {
    @Override
    public final void run() {
        LobbyMenu.instance.onShow();
    }
}
