package game0;

/**
 * Exit key of the main list: asks, then ends the program.
 */
final class MenuExitAction implements Action {
    private final MainMenu owner;

    MenuExitAction(MainMenu owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        GameCanvas.sendYesNo(Strings.exitLabel() + "?", new ExitAppAction());
    }
}
