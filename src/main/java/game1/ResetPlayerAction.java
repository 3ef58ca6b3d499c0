/*
 * Sends hp 100 through GameProgress and mirrors it on the current Battle, clearing hpDelta and
 * hpTimer and setting dirty and redraw.
 */
package game1;

// Referenced classes of package game1:
// Action, GameProgress, Battle

final class ResetPlayerAction implements Action {

    @Override
    public final void run() {
        GameProgress.getInstance().sendHp((byte) 100);
        Battle.current().dirty = true;
        Battle.current().hp = 100;
        Battle.current().hpDelta = 0;
        Battle.current().hpTimer = 0;
        Battle.current().redraw = true;
    }

    ResetPlayerAction() {
    }
}
