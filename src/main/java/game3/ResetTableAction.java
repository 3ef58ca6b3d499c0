/*
 * Clears the chat box given at construction.
 */
package game3;

final class ResetTableAction implements Action {
    private ChatBox chatBox;

    ResetTableAction(ChatBox chatBox) {
        this.chatBox = chatBox;
    }

    @Override
    public final void run() {
        chatBox.clear();
    }
}
