/*
 * Action that clears the game canvas when run.
 */
package game0;

final class ClearInputAction implements Action{
	@Override
	public final void run(){
        GameCanvas.clean();
	}
}
