/*
 * Shows the ItemListScreen2 waiting indicator and clears that screen's static active flag.
 */
package game0;

final class ResetAction implements Action{
	private ItemListScreen2 owner;

	ResetAction(final ItemListScreen2 screen) {
		owner = screen;
	}
	@Override
	public final void run(){
        ItemListScreen2.showWaiting();
        ItemListScreen2.active = false;
	}
}
