/*
 * Sets ItemGridScreen2's specialMode to whether MapScreen.gameMode equals 5, then shows that grid
 * screen.
 */
package game;

final class SoundOptionAction implements Action {

    @Override
    public final void run() {
        if (MapScreen.gameMode == 5) {
            ItemGridScreen2.instance.specialMode = true;
        } else {
            ItemGridScreen2.instance.specialMode = false;
        }
        ItemGridScreen2.instance.show();
    }
}
