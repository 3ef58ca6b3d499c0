package game0;

/**
 * Key of a clan's page: lists its members.
 */
final class SelectListener implements Action {
    private final LevelListScreen owner;

    SelectListener(LevelListScreen owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        // The member list (118) opens over this screen, one page at a time.
        GameCanvas.sendDialogWaiting(Strings.pleaseWait());
        ChatManager.getInstance().requestGroupList((byte) 0, this.owner.level.id);
    }
}
