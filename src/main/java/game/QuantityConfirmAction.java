/*
 * Runs after the yes/no question and sends one purchase request per unit of quantity, each with
 * type 1, the chosen option index and the selected item's id.
 */
package game;

class QuantityConfirmAction implements Action {
	
	final LevelSelectScreen outer;
	
	private LevelSelectScreen screen;
	
	public QuantityConfirmAction(LevelSelectScreen outer, LevelSelectScreen screen) {
		this.outer = outer;
		this.screen = screen;
	}
    @Override
    public void run() {
        for (int i = 0; i < screen.quantity; ++i) {
        	 Engine.getInstance().purchase((byte) 1,(byte) screen.pendingIndex, screen.selectedItem().id);
        }
    }
}
