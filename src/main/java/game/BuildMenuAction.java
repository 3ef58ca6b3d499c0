/*
 * Builds and shows a popup menu for the screen's current item: an extra option entry comes first
 * only when the item's name starts with the special prefix, then the cancel and upgrade commands
 * follow, in that order.
 */
package game;

import java.util.Vector;

final class BuildMenuAction implements Action {

    final ItemMenuScreen screen;
    private final MenuCommand cancel;
    private final MenuCommand upgrade;

    BuildMenuAction(ItemMenuScreen itemStrengthScreen, MenuCommand cancel, MenuCommand upgrade) {
        this.screen = itemStrengthScreen;
        this.cancel = cancel;
        this.upgrade = upgrade;
    }

    @Override
    public final void run() {
        final Vector menuCommands = new Vector();
        if (screen.currentItem().name.startsWith(Strings.specialPrefix())) {
            menuCommands.addElement(new MenuCommand(Strings.optionLabel(), new OptionAction(this)));
        }
        menuCommands.addElement(cancel);
        menuCommands.addElement(upgrade);
        GameCanvas.field_34.showMenu(menuCommands, 0);
    }
}
