package game0;

/**
 * Select key of the event list: runs the selected entry.
 */
final class ChooseAction implements Action {
    private final RewardScreen owner;

    ChooseAction(RewardScreen owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        this.owner.onSelect();
    }
}
