package game0;

/**
 * SMS invitation (121) could not be sent.
 */
final class InviteFailedAction implements Action {
    @Override
    public final void run() {
        GameCanvas.sendDialog(Strings.smsDeniedText());
    }
}
