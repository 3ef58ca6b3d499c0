package game1;

// Referenced classes of package game1:
// Action, MenuScreen, GameProgress, GameCanvas
final class DisconnectAction implements Action {

    @Override
    public final void run() {
        GameProgress.getInstance().sendCommand((byte)1, (byte)-1, null, null);
        menuscreen.resetItems();
        GameCanvas.clean();
    }

    DisconnectAction(MenuScreen menuscreen) {
        this.menuscreen = menuscreen;
    }

    private MenuScreen menuscreen;
}
