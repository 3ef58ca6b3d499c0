/*
 * Action whose only step is calling GameCanvas.clean when run.
 */
package game2;

final class ClearCanvasAction2 implements Action {

	@Override
	public void run() {
		GameCanvas.clean();
	}

}
