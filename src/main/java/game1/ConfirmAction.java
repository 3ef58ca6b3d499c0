/*
 * Sends the chat box text only when the owner's timer reads zero and the text is not blank, then
 * clears the box, sends the text through GameProgress, shows it in the local user's bubble and
 * restarts the timer.
 */
package game1;

final class ConfirmAction implements Action {
    private CharacterSelectScreen owner;

    ConfirmAction(final CharacterSelectScreen owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        if (CharacterSelectScreen.getTimer(owner) == 0) {
            final String text = CharacterSelectScreen.chatBox.getText();
            if (!text.trim().equals("")) {
                CharacterSelectScreen.chatBox.setText("");
                GameProgress.getInstance().sendMessage(text);
                owner.showBubble(TerrainMidlet.myInfo.userId, text);
                CharacterSelectScreen.resetTimer(owner);
            }
        }
    }
}
