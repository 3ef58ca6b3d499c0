/*
 * If auto-play is on, sends state 1 and turns auto-play off; otherwise asks for confirmation with
 * a yes/no dialog, using the dead-unit text and action when the current unit's status is 5.
 */
package game;

final class YesNoAction implements Action {
    @Override
    public final void run() {
        if (DataRegistry.autoPlay) {
            Engine.getInstance().sendState((byte)1);
            DataRegistry.autoPlay=false;
        } else {
            if((ActorList.items[DataRegistry.currentUnit]).status==5)
                GameCanvas.sendYesNo(Strings.deadConfirmText(), new DeadUnitConfirmAction());
            else
                GameCanvas.sendYesNo(Strings.confirmText(), new UnitConfirmAction());
        }
    }
}
