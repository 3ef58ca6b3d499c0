package game0;

/**
 * Battle menu entry (offered on the player's own turn): opens the item grid.
 */
final class ConditionalScreenAction implements Action {
    private final GameScreen owner;

    ConditionalScreenAction(GameScreen owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        // Opens the item grid of the current unit; GameScreen's input then picks the item.
        GameScreen.openMenu(this.owner);
    }
}
