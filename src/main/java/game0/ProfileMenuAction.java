package game0;

import java.util.Vector;

/**
 * "Menu" key of the profile screen: back to the main menu; on the player's own profile a list
 * of renaming (SubmitNameAction) and going back.
 */
final class ProfileMenuAction implements Action {
    /** -1 the key, 0 the rename entry, 1 the way back. */
    private final int entry;

    ProfileMenuAction() {
        this(-1);
    }

    ProfileMenuAction(int entry) {
        this.entry = entry;
    }

    @Override
    public final void run() {
        if (entry == -1 && ProfileScreen.instance.stats != null) {
            Vector items = new Vector();
            items.addElement(new MenuItem2(Strings.renameLabel(), new ProfileMenuAction(0)));
            items.addElement(new MenuItem2(Strings.backText(), new ProfileMenuAction(1)));
            GameCanvas.scrollList.open(items, 0);
        } else if (entry == 0) {
            GameCanvas.fromInput.open(Strings.renamePrompt() + TerrainMidlet.myInfo.name + ":", new SubmitNameAction(), new ClearScreenAction(), 0);
            GameCanvas.inputSystem = GameCanvas.fromInput;
        } else {
            MainMenu.instance.show();
        }
    }
}
