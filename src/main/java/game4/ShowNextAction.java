package game4;

/**
 * Re-runs onShow on the main menu's shared instance.
 */
final class ShowNextAction implements Callback {
	@Override
	public final void run() {
		MainMenu.instance.onShow();
	}
}
