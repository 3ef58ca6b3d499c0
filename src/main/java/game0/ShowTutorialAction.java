package game0;

final class ShowTutorialAction implements Action {
   public final void run() {
      GameCanvas.showMessage(Strings.tutorialText(), new TutorialScreen());
   }
}
