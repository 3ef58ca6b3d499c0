/*
 * Handles the login form's submit. It checks that the user name and password are not empty, then
 * either offers saved levels or starts a session on a new thread.
 */
package game1;

// Referenced classes of package game1:
// Action, LoginScreen, CanvasResetAction, PathWalker, 
// MathUtil, MenuItem, Strings, SavedLevelLoader, ShowMidletAction,
// NewGameAction, SessionStartTask, GameCanvas

final class RegisterAction implements Action {

    @Override
    public final void run() {
        try {
            // Only the user name is lowercased and trimmed; the password is used exactly as typed.
            String s = owner.drivePanel.getText().toLowerCase().trim();
            String s1 = owner.passPanel.getText();
            if (s.equals("")) {
                GameCanvas.sendDialog(Strings.emptyUsername());
            } else if (s1.equals("")) {
                // An empty password opens the message dialog and routes input to it; the dialog's
                // OK runs CanvasResetAction.
                GameCanvas.messageDialog.openDialog(Strings.emptyPassword(), null, new MenuItem("OK", new CanvasResetAction(this)), null);
                GameCanvas.inputSystem = GameCanvas.messageDialog;
            } else {
                // When saved level names exist, the screen switches to state 3 and restores the
                // last pick from loadFirstByte of mcntn_data, using 0 when that value is negative.
                // The soft keys then load a level, go to the main menu, or start a new game.
                if (PathWalker.levelNames != null && PathWalker.levelNames.length != 0) {
                    owner.state = 3;
                    owner.selectedIndex = MathUtil.loadFirstByte("mcntn_data");
                    if (owner.selectedIndex < 0) {
                        owner.selectedIndex = 0;
                    }
                    owner.centerCommand = new MenuItem(Strings.select(), new SavedLevelLoader(this));
                    owner.leftCommand = new MenuItem(Strings.mainMenu(), new ShowMidletAction());
                    owner.rightCommand = new MenuItem(Strings.newGame(), new NewGameAction(this));
                } else {
                    (new Thread(new SessionStartTask(this))).start();
                    owner.selectedIndex = 0;
                }
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    RegisterAction(LoginScreen loginscreen) {
        owner = loginscreen;
    }

    final LoginScreen owner;
}
