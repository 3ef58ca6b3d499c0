/*
 * Action that shows the main menu singleton when run.
 */
package game0;

final class ShowMenuAction implements Action{
	@Override
	public final void run(){
        MainMenu.instance.show();
	}
}
