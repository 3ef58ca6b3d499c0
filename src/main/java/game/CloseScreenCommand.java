/*
 * Closes the given sprites, then calls GameCanvas.clean.
 */
package game;

final class CloseScreenCommand implements Action {

	private Sprites sprites;

	CloseScreenCommand(Sprites sprites) {
		this.sprites = sprites;
	}

	@Override
	public final void run() {
		this.sprites.close();
		GameCanvas.clean();
	}
}
