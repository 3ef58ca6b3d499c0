package game1;

// Referenced classes of package game1:
// Action, TerrainMidlet

final class ExitGameAction implements Action {

    @Override
    public final void run() {
        TerrainMidlet.quit();
    }

    ExitGameAction() {
    }
}
