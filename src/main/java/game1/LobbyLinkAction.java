package game1;

// Referenced classes of package game1:
// Action, LobbyMenu

final class LobbyLinkAction implements Action {

    @Override
    public final void run() {
        LobbyMenu.openUrl(LobbyMenu.linkUrl);
    }

    LobbyLinkAction(LobbyMenu lobbymenu) {
        this.lobbymenu = lobbymenu;
    }

    private LobbyMenu lobbymenu;
}
