/*
 * Makes the shared fromInput form the active GameCanvas input system again.
 */
package game3;

final class ResetInputAction implements Action {
	@Override
	public final void run() {
		GameCanvas.inputSystem = GameCanvas.fromInput;
	}
}
