package game0;

/**
 * Left key of the equipment shop panel: closes it.
 */
final class ActionHandler implements Action {
    private final QuestScreen owner;

    ActionHandler(QuestScreen owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        // Closes the panel; ScrollableScreen hands back to the parent after its slide.
        this.owner.active = true;
    }
}
