package game2;

/*
 * StateSwitchAction -- Runnable that turns on the ItemListScreen2 quantity mode,
 * resets the visible items, then picks which softkey command to show based on the
 * current item's gold price and gem price.
 */
final class StateSwitchAction implements Action
{
	private ItemListScreen2 screen;
    private final MenuItem bothCommand;
    private final MenuItem quantityCommand;
    private final MenuItem fallbackCommand;

    StateSwitchAction(ItemListScreen2 screen, MenuItem bothCommand, MenuItem quantityCommand, MenuItem fallbackCommand) {
        
        this.screen = screen;
        this.bothCommand = bothCommand;
        this.quantityCommand = quantityCommand;
        this.fallbackCommand = fallbackCommand;
    }

    @Override
	public final void run() {
        screen.quantityMode = true;
        screen.quantity = 1;
        // Clears stack data on every visible item before quantity entry starts.
        for (int i = 0; i < screen.visibleItems.size(); ++i) {
        	((ItemInfo) screen.visibleItems.elementAt(i)).maxStack = 0;
        	((ItemInfo) screen.visibleItems.elementAt(i)).stackable = false;
        }
        // A price of -1 means that currency is not offered. Gold and gem both set gives
        // bothCommand, gold only gives quantityCommand, and anything else gives fallbackCommand.
        screen.activeCommand = ((screen.currentItem.goldPrice != -1 && screen.currentItem.gemPrice != -1) ? this.bothCommand : ((screen.currentItem.gemPrice == -1 && screen.currentItem.goldPrice != -1) ? this.quantityCommand : this.fallbackCommand));
        screen.dialogItem = null;
    }
}
