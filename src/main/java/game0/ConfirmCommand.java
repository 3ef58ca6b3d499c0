package game0;

/**
 * Yes of a server question (63): sends the two values the question came with back to the server.
 */
final class ConfirmCommand implements Action {
    private final String first;
    private final String second;

    ConfirmCommand(String first, String second) {
        this.first = first;
        this.second = second;
    }

    @Override
    public final void run() {
        GameCanvas.clean();
        ChatManager.getInstance().sendConfirm(this.first, this.second);
    }
}
