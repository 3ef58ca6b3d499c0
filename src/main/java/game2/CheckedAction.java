/*
 * Marks the battle screen's menu as open, but only once PlayerData reports it is ready.
 */
package game2;

final class CheckedAction implements Action {

	private BattleScreen screen;

	CheckedAction(BattleScreen screen) {
		this.screen = screen;
	}

	@Override
	public final void run() {
		if (PlayerData.isReady()) {
			BattleScreen.markMenuOpen(this.screen);
		}
	}
}
