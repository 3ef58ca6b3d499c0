package game1;

// Referenced classes of package game1:
// Action, LobbyMenu

final class LobbyEnterAction implements Action {

    @Override
    public final void run() {
        LobbyMenu.instance.onShow();
    }

    LobbyEnterAction() {
    }
}
