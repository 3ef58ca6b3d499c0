package game0;

/**
 * Called by the SMS sender when the message could not be sent.
 */
final class SmsFailedAction implements Action {
    @Override
    public final void run() {
        GameCanvas.sendDialog(Strings.smsDeniedText());
    }
}
