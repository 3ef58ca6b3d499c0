package game1;

// Referenced classes of package game1:
// Action, TerrainMidlet

final class ShowMidletAction implements Action {

    @Override
    public final void run() {
        TerrainMidlet.showMainScreen();
    }

    ShowMidletAction() {
    }
}
