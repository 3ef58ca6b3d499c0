package game0;

/**
 * Battle menu help entry: shows the controls.
 */
final class HelpScreen implements Action {
    @Override
    public final void run() {
        GameCanvas.sendDialog(Strings.tutorialText());
    }
}
