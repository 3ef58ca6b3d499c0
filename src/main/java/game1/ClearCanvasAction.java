package game1;

// Referenced classes of package game1:
// Action, GameCanvas

final class ClearCanvasAction implements Action {

    @Override
    public void run() {
        GameCanvas.clean();
    }

    ClearCanvasAction() {
    }
}
