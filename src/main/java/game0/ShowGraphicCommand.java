/*
 * Saves GameScreen.screenMode under the key "graphic" and refreshes the session unless the mode is
 * 2. It then puts the login screen into state 1 with new OK and cancel commands and no centre
 * command.
 */
package game0;

final class ShowGraphicCommand implements Action {
  final LoginScreen owner;

  ShowGraphicCommand(LoginScreen owner) {
    this.owner = owner;
  }

  @Override
  public final void run() {
    GameUtil.saveByte("graphic", GameScreen.screenMode);
    if (GameScreen.screenMode != 2) {
      GameScreen.gameSession.refresh();
    }

    this.owner.state = 1;
    this.owner.active = true;
    this.owner.centerCommand = null;
    this.owner.leftCommand = new MenuItem2(Strings.okLabel(), new SoundSetupDoneAction(this));
    this.owner.rightCommand = new MenuItem2(Strings.cancelLabel(), new SetupFinishAction(this));
  }
}
