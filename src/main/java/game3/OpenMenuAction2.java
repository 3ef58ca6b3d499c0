/*
 * Calls onShow on the MenuScreen2 singleton when run.
 */
package game3;

final class OpenMenuAction2 implements Action {
	@Override
	public final void run() {
		MenuScreen2.instance.onShow();
	}
}
