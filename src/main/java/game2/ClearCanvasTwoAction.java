package game2;

/*
 * ClearCanvasTwoAction -- Runnable that clears the GameCanvas.
 */
final class ClearCanvasTwoAction implements Action
{

    @Override
	public final void run() {
        // Behaves exactly like ClearCanvasAction.
        GameCanvas.clean();
    }
}
