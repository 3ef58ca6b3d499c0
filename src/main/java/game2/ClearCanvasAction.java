package game2;

/*
 * ClearCanvasAction -- Runnable that clears the GameCanvas.
 */
final class ClearCanvasAction implements Action
{

    @Override
	public final void run() {
        // Only clears the canvas, so it can serve as a plain dismiss.
        GameCanvas.clean();
    }
}
