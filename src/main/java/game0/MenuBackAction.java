package game0;

/**
 * Back key of a main-menu group: returns to the level above.
 */
final class MenuBackAction implements Action {
    private final MainMenu owner;

    MenuBackAction(MainMenu owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        // Closing without a pending selection goes up one level in tick().
        this.owner.beginSelect(false);
    }
}
