package game1;

final class QuitConfirmAction implements Action {
	@Override
	public final void run() {
		// In auto mode the key only switches auto mode off
		if (GameScene.autoMode) {
			GameProgress.getController().sendState((byte) 1);
			GameScene.autoMode = false;
			return;
		}
		// A soldier in state 5 is asked to forfeit; any other state is asked to quit, which resets
		// the scene.
		if (Battle.soldiers[GameScene.playerIndex].state == 5) {
			GameCanvas.sendYesNo(Strings.forfeitPrompt(), new ForfeitAction());
		} else {
			GameCanvas.sendYesNo(Strings.quitPrompt(), new ResetSceneAction());
		}
	}
}
