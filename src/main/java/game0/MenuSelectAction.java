package game0;

/**
 * Select key of the main menu: opens the highlighted entry.
 */
final class MenuSelectAction implements Action {
    private final MainMenu owner;

    MenuSelectAction(MainMenu owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        // The entry itself runs in tick() once the closing animation is over.
        this.owner.beginSelect(true);
    }
}
