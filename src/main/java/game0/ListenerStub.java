package game0;

/**
 * Left key of the mission list before its missions arrive: back to the main menu.
 */
final class ListenerStub implements Action {
    @Override
    public final void run() {
        MainMenu.instance.show();
    }
}
