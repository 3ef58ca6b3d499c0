/*
 * Handles leaving a game: a pending leave request sends status 1 and is cleared, otherwise a
 * confirmation dialog appears.
 */
package game3;

final class ExitScreen implements Action {
	@Override
	public final void run() {
		
		if(GameplayScreen.leaveRequested){
			GameService.getInstance().sendStatus((byte)1);
			GameplayScreen.leaveRequested = false;
			return;
		}
		
		// State 5 of the local unit selects the after-death prompt and action.
		if (GameData.units[GameplayScreen.myIndex].state == 5) {
			GameCanvas.sendYesNo(Strings.leaveAfterDeathPrompt(), new LeaveAfterDeathAction());
		} else {
			GameCanvas.sendYesNo(Strings.leavePrompt(), new LeaveGameAction());

		}
	}
}
