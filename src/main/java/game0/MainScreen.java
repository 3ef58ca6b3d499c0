package game0;

import java.util.Vector;

/**
 * The "Menu" command of the equipment screen: a popup with the equipment-set screen and the
 * reload of the screen's items.
 */
final class MainScreen implements Action {
    final EquipmentScreen menu;

    MainScreen(EquipmentScreen menu) {
        this.menu = menu;
    }

    @Override
    public final void run() {
        Vector items = new Vector();
        items.addElement(new MenuItem2(Strings.equipmentLabel(), new CheckPlayersAction(this)));
        items.addElement(new MenuItem2(Strings.reloadLabel(), new RefreshAction2(this)));
        GameCanvas.scrollList.open(items, 0);
    }
}
