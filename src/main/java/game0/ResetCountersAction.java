/*
 * Sends the target's five values, sets its points from the player's deadline, and sets all five
 * states to 1 when that deadline is positive. It then zeroes the values and dirty flags and clears
 * the screen.
 */
package game0;

final class ResetCountersAction implements Action {
    private GameScreen2 target;
    ResetCountersAction(GameScreen2 target) {
        this.target = target;
    }
    @Override
    public final void run() {
        ChatManager.getInstance().sendValues(GameScreen2.getValues(target));
        GameScreen2.setPoints(target, TerrainMidlet.myInfo.deadline);
        for (int i = 0; i < 5; i++) {
            target.dirtyFlags[i] = 0;
        }
        if (TerrainMidlet.myInfo.deadline > 0) {
            for (int j = 0; j < 5; j++) {
                target.states[j] = 1;
            }
        }
        for (int k = 0; k < 5; k++) {
            (GameScreen2.getValues(target))[k] = 0;
            target.dirtyFlags[k] = 0;
        }
        GameCanvas.clean();
    }
}
