/*
 * Shows the info text in the canvas dialog when run.
 */
package game4;

final class ShowDialogAction implements Callback {
	@Override
	public final void run() {
		GameCanvas.sendDialog(Strings.textInfo());
	}
}
