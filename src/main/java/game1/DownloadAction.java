package game1;

final class DownloadAction implements Action {
    @Override
    public final void execute() {
        // LobbyMenu.instance must already exist.
        LobbyMenu.instance.onShow();
    }
}
