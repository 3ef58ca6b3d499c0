/*
 * Asks ChatManager to select the unit's activeLevel and shows a waiting dialog made of the waiting
 * prefix, a space and the unit's name.
 */
package game0;

final class SelectUnitAction implements Action {

    private final PlayerData unit;

    SelectUnitAction(PlayerData unit) {
        this.unit = unit;
    }

    @Override
    public final void run() {
        ChatManager.getInstance().requestSelect(this.unit.activeLevel);
        GameCanvas.sendDialogWaiting(new StringBuilder(String.valueOf(Strings.getWaitingPrefix())).append(" ").append(this.unit.name).toString());
    }
}
