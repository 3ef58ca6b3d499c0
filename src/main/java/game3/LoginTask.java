package game3;

final class LoginTask implements Runnable {
  private SubmitLoginAction screen;
  
  LoginTask(SubmitLoginAction screen)
  {
    this.screen = screen;
  }

  static SubmitLoginAction getSubmitAction(LoginTask task)
  {
    return task.screen;
  }
  
  @Override
  public final void run()
  {
    try
    {
      GameCanvas.sendDialog(Strings.loggingInText());
      TerrainMidlet.connect();
      GameCanvas.clean();
      // After connecting, the screen switches to state 3 with save, quit and retry entries. On an
      // exception, including from connect, it is printed and state 3 gets the quit and retry
      // entries.
      this.screen.screen.state = 3;
      this.screen.screen.firstItem = new MenuItem(Strings.saveText(), new SaveSelectionAction(this));
      this.screen.screen.secondItem = new MenuItem(Strings.quitText(), new QuitAction());
      this.screen.screen.thirdItem = new MenuItem(Strings.retryText(), new RetryLoginAction(this));
    }
    catch (Exception e)
    {
      e.printStackTrace();
      GameCanvas.clean();
      this.screen.screen.state = 3;
      this.screen.screen.secondItem = new MenuItem(Strings.quitText(), new QuitAction());
      this.screen.screen.thirdItem = new MenuItem(Strings.retryText(), new RetryLoginAction(this));
    }
  }
}
