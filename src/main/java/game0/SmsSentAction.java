package game0;

/**
 * Called by the SMS sender once the message went out: tells the player the request was sent.
 */
final class SmsSentAction implements Action {
    @Override
    public final void run() {
        GameCanvas.sendDialog(Strings.requestSentText());
    }
}
