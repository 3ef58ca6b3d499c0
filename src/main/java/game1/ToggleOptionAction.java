/*
 * Sets hasExtra on the shared ItemGridMenu from the character select mode, then enters that menu.
 */
package game1;

final class ToggleOptionAction implements Action {
    @Override
    public final void run() {
        ItemGridMenu grid;
        boolean value;
        // hasExtra is true only in mode 5; any other mode clears it.
        if (CharacterSelectScreen.mode == 5) {
            grid = ItemGridMenu.instance;
            value = true;
        } else {
            grid = ItemGridMenu.instance;
            value = false;
        }
        grid.hasExtra = value;
        ItemGridMenu.instance.onEnter();
    }
}
