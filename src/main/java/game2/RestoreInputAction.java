package game2;

/*
 * RestoreInputAction -- Runnable that sets the inputSystem
 * to the fromInput canvas.
 */
final class RestoreInputAction implements Action {

    @Override
	public final void run() {
    	// Only reroutes input; no other state is touched.
    	GameCanvas.inputSystem = GameCanvas.fromInput;
    }
}
