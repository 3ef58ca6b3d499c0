/*
 * Makes the shared input dialog the active input system without changing its contents.
 */
package game;

final class ShowInputCommand implements Action {

	@Override
	public final void run() {
		GameCanvas.inputSystem = GameCanvas.fromInput;
	}
}
