/*
 * In edit mode, shows the host's currentScreen, or ItemListScreen2.instance when that is null;
 * otherwise sends command byte -2 through the GameController singleton. run just delegates to
 * execute.
 */
package game1;

final class BackCommand implements Action {
    private GameHost screen;

    BackCommand(final GameHost screen) {
        this.screen = screen;
    }

    @Override
    public final void run() {
        execute();
    }

    public final void execute() {
        if (this.screen.editMode) {
            if (((this.screen.currentScreen != null) ? this.screen.currentScreen : ItemListScreen2.instance) != null) {
                ((this.screen.currentScreen != null) ? this.screen.currentScreen : ItemListScreen2.instance).show();
            } else {
                ItemListScreen2.instance.show();
            }
        } else {
            GameController.getInstance().sendCommand((byte) (-2));
        }
    }
}
