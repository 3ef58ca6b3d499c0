/*
 * Makes the shared input dialog the canvas's active input system again.
 */
package game2;

 final class RestoreInputAction2 implements Action{
	@Override
	public final void run() {
		GameCanvas.inputSystem = GameCanvas.fromInput;
	}
}
