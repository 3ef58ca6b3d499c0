package game1;

// Referenced classes of package game1:
// Action, GameScene, Battle

final class OpenSceneMenuAction implements Action {

    @Override
    public final void run() {
        if (Battle.isRunning()) {
            GameScene.setMenuOpen(gamescene);
        }
    }

    OpenSceneMenuAction(GameScene gamescene1) {
        gamescene = gamescene1;
    }

    private GameScene gamescene;
}
