package game0;

/**
 * Key of a character already owned: makes it the one the player uses.
 */
final class LockedSlotAction implements Action {
    @Override
    public final void run() {
        // An owned character: choosing it is confirmed by the server (69).
        GameCanvas.sendDialogWaiting(Strings.pleaseWait());
        ChatManager.getInstance().sendTarget(UpgradeScreen.selectedIndex);
    }
}
