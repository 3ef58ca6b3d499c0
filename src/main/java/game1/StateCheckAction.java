/*
 * Runs the buy step for the unit selected on TroopUpgradeScreen. Outside buying mode, units 36 and
 * 37 get a confirm dialog, and an unowned unit switches the screen into buying with quantity 99.
 * In buying mode, a unit with both prices gets a menu of the two options. A unit with one price is
 * bought directly, with option 0 for firstPrice or 1 for secondPrice.
 */
package game1;

import java.util.Vector;

// Referenced classes of package game1:
// Action, TroopUpgradeScreen, MenuItem, Strings, ConfirmUnitAction,
// CancelUnitAction, FirstOptionAction, SecondOptionAction, GameCanvas

final class StateCheckAction implements Action {

    @Override
    public final void run() {
        if (!screen.buying
                && (TroopUpgradeScreen.getSelectedUnit().id == 36 ||  TroopUpgradeScreen.getSelectedUnit().id == 37)) {
            GameCanvas.showConfirmDialog(Strings.confirmUnit(), new ConfirmUnitAction(
                    this), new CancelUnitAction(this));
        }
        // The dialog check does not return, so one call can both open the dialog and switch into
        // buying mode.
        if (!screen.buying) {
            if (!screen.buying
                    && !TroopUpgradeScreen.getSelectedUnit().owned) {
                screen.buying = true;
                TroopUpgradeScreen.quantity = 99;
            }
        } else if (TroopUpgradeScreen.getSelectedUnit().firstPrice != -1 && TroopUpgradeScreen.getSelectedUnit().secondPrice != -1) {
            Vector menu = new Vector();
            menu.addElement(new MenuItem(Strings.firstOption(), new FirstOptionAction(this)));
            menu.addElement(new MenuItem(Strings.secondOption(), new SecondOptionAction(this)));
            GameCanvas.menu.showItems(menu, 2);
        } else if (TroopUpgradeScreen.getSelectedUnit().firstPrice != -1) {
            screen.buyUnit((byte) 0, TroopUpgradeScreen.getSelectedUnit().id, TroopUpgradeScreen.quantity);
        } else if (TroopUpgradeScreen.getSelectedUnit().secondPrice != -1) {
            screen.buyUnit((byte) 1, TroopUpgradeScreen.getSelectedUnit().id, TroopUpgradeScreen.quantity);
        }
    }

    StateCheckAction(TroopUpgradeScreen sreen) {
        screen = sreen;
    }

    private final TroopUpgradeScreen screen;
}
