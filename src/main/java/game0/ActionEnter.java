package game0;

/**
 * Back key of the clan list.
 */
final class ActionEnter implements Action {
    private final LevelListScreen owner;

    ActionEnter(LevelListScreen owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        if (this.owner.parent != null && this.owner.parent != this.owner) {
            this.owner.parent.show();
        } else {
            MainMenu.instance.show();
        }
    }
}
