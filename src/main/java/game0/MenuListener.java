package game0;

/**
 * Key of the clan list: opens the selected clan.
 */
final class MenuListener implements Action {
    private final LevelListScreen owner;

    MenuListener(LevelListScreen owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        if (this.owner.levels.size() == 0) {
            return;
        }
        Level clan = (Level) this.owner.levels.elementAt(this.owner.selectedIndex);
        // Opened from the list, so its back key returns to the list.
        LevelListScreen.loaded = false;
        GameCanvas.sendDialogWaiting(Strings.pleaseWait());
        ChatManager.getInstance().requestClan(clan.id);
    }
}
