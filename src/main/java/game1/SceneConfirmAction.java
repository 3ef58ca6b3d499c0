package game1;

// Referenced classes of package game1:
// Action, GameScene, GameCanvas

final class SceneConfirmAction implements Action {

    @Override
    public final void run() {
        GameScene.confirmAction();
        GameCanvas.clean();
    }

    SceneConfirmAction() {
    }
}
