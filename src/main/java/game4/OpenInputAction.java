/*
 * Shows the server input prompt in mode 1 and then makes it the active input system; its OK action
 * receives this object.
 */
package game4;

final class OpenInputAction implements Callback {
	final ServerMenu menu;

	OpenInputAction(ServerMenu menu) {
		this.menu = menu;
	}

	@Override
	public final void run() {
		GameCanvas.fromInput.show(Strings.serverInputTitle(), new ServerInputOkAction(this), new ServerInputCancelAction(), 1);
		GameCanvas.inputSystem = GameCanvas.fromInput;
	}
}
