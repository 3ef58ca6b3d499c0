/*
 * Sets ItemGridScreen's secondPage when CharacterSelectScreen.mode is 5, then re-enters that
 * screen.
 */
package game2;

final class ModeSyncAction implements Action {
    @Override
	public final void run() {
        ItemGridScreen.instance.secondPage = CharacterSelectScreen.mode == 5;
        ItemGridScreen.instance.onEnter();
    }
}
