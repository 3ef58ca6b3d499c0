/*
 * Opens the gameplay screen's menu, but only while the actor list has actors.
 */
package game4;

final class CheckConnectionAction implements Callback {
	private GameplayScreen screen;

	@Override
	public final void run() {
		if (ActorList.hasActors()) {
			GameplayScreen.openMenu(this.screen);
		}
	}

	CheckConnectionAction(GameplayScreen screen) {
		this.screen = screen;
	}
}
