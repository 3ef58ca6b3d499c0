package game0;

/**
 * OK of a message dialog (GameCanvas.sendDialog) and of the options screen. With a dialog open it
 * closes the dialog; on the options screen (no dialog) it returns to the screen the options were
 * opened from, or to the main menu.
 */
final class OkAction implements Action {
    @Override
    public final void run() {
        if (GameCanvas.inputSystem != null) {
            GameCanvas.clean();
            return;
        }
        BaseScreen current = GameCanvas.cScreen;
        if (current != null && current.parent != null && current.parent != current) {
            BaseScreen back = current.parent;
            // Cleared so that a later opening from elsewhere does not return here.
            current.parent = null;
            back.show();
        } else {
            MainMenu.instance.show();
        }
    }
}
