/*
 * Shows the battle pause menu first, then calls GameCanvas.clean.
 */
package game2;

final class ExitAction2 implements Action {

	@Override
	public final void run() {
		BattleScreen.showPauseMenu();
		GameCanvas.clean();
	}
}
