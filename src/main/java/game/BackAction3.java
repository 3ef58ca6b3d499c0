/*
 * When the screen is locked, shows its parent screen, or the scroll menu if it has none; otherwise
 * sends the byte -2 to the game service.
 */
package game;

final class BackAction3 implements Action {
    private ItemGridScreen3 setScreen;
    BackAction3(ItemGridScreen3 screen) {
        this.setScreen = screen;
    }

    @Override
    public final void run() {
        if(setScreen.locked) {
            if(setScreen.parent != null) {
                setScreen.parent.show();
            } else {
                ScrollMenu.instance.show();
            }
        } else GameService.getInstance().send((byte) -2);
    }
}
