package game1;

// Referenced classes of package game1:
// Action, TerrainMidlet, Urls

final class OpenUrlAction implements Action {

    @Override
    public final void run() {
        TerrainMidlet.instance.platformRequest(Urls.downloadUrl);
        TerrainMidlet.quit();
    }

    OpenUrlAction() {
    }
}
