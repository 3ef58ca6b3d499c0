package game0;

/**
 * Yes of a server question (-25): answers the request with yes.
 */
final class AnswerCommand implements Action {
    private final int requestId;

    AnswerCommand(int requestId) {
        this.requestId = requestId;
    }

    @Override
    public final void run() {
        GameCanvas.clean();
        ChatManager.getInstance().answer(this.requestId, true);
    }
}
