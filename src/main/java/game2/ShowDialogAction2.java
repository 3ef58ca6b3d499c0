/*
 * Action that shows the help text through GameCanvas.sendDialog.
 */
package game2;

final class ShowDialogAction2 implements Action {

	@Override
	public final void run() {
		GameCanvas.sendDialog(Strings.helpText());
	}
}
