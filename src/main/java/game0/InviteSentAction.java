package game0;

/**
 * SMS invitation (121) sent: tells the player.
 */
final class InviteSentAction implements Action {
    @Override
    public final void run() {
        GameCanvas.sendDialog(Strings.requestSentText());
    }
}
