/*
 * Action whose only work is to call GameCanvas.clean() when it runs.
 */
package game2;

 final class CleanCanvasAction implements Action{
	
	
	@Override
	public final void run() {
		GameCanvas.clean();
	}
}
