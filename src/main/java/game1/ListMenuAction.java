/*
 * Builds the options menu for an ItemListScreen from its mode and selection, and shows it through
 * GameCanvas.menu starting at entry 0.
 */
package game1;

// Referenced classes of package game1:
// Action, ItemListScreen, CharacterSelectScreen, GameCanvas

final class ListMenuAction implements Action {

    @Override
    public final void run() {
        java.util.Vector vector = new java.util.Vector();
        // In mode 2, close and detail appear only for a valid selection, and close only when the
        // list belongs to the CharacterSelectScreen instance; ok is always added. Other modes get
        // back and refresh.
        if (panel.mode == 2) {
            if (panel.selectedIndex >= 0 && panel.selectedIndex < panel.items.size()) {
                if (panel.parentScreen == CharacterSelectScreen.instance) {
                    vector.addElement(panel.closeCommand);
                }
                vector.addElement(panel.detailCommand);
            }
            vector.addElement(panel.okCommand);
        } else {
            vector.addElement(panel.backCommand);
            vector.addElement(panel.refreshCommand);
        }
        GameCanvas.menu.showItems(vector, 0);
    }

    ListMenuAction(ItemListScreen itemlistscreen) {
        panel = itemlistscreen;
    }

    private ItemListScreen panel;
}
