package game0;

/**
 * Battle menu help entry: shows the controls.
 */
final class HelpScreen implements Action {
    @Override
    public final void run() {
        GameCanvas.showOkDialog(Strings.tutorialText(), null);
    }
}
