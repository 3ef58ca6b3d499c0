package game0;

/**
 * Turns off the AI mode if it is on, otherwise asks for confirmation before leaving.
 */
final class QuitPromptAction implements Action {

    @Override
    public final void run() {
        // When AI mode is on, the first press only sends status 1 and turns AI mode off, with no
        // prompt.
        if (GameScreen.aiEnabled) {
            ChatManager.getInstance().sendStatus((byte) 1);
            GameScreen.aiEnabled = false;
        } else if (Entities.actors[GameScreen.currentUnit].mode == 5) {
            // Status 5 gets the quit prompt; any other status gets the leave prompt.
            GameCanvas.sendYesNo(Strings.quitPrompt(), new SendAndCleanAction());
        } else {
            GameCanvas.sendYesNo(Strings.leavePrompt(), new SendAndCleanAction());
        }
    }
}
