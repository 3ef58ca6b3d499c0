package game0;

/**
 * The room owner's "input" entry of the player menu: asks for the amount (the room's bet), which
 * ParseInputAction then checks and sends.
 */
final class InputPanel implements Action {
    final BuildPlayerMenuAction parent;

    InputPanel(BuildPlayerMenuAction parent) {
        this.parent = parent;
    }

    @Override
    public final void run() {
        new OpenInputAction(this).run();
    }
}
