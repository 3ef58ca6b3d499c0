/*
 * Action bound to an ItemListScreen3. Outside input mode it flags an exit; inside it, it leaves
 * input mode, clears the selected item's maxQuantity and restores the menu command as default.
 */
package game3;

final class UiCallback implements Action
{

    UiCallback(ItemListScreen3 d2item_menu)
    {
        target = d2item_menu;
    }

    @Override
    public final void run()
    {
        ItemListScreen3 d2item_menu = target;
        if(!d2item_menu.inputMode)
            d2item_menu.exitPending = true;
        else
        {
            d2item_menu.inputMode = false;
            d2item_menu.getSelectedItem().maxQuantity = 0L;
            d2item_menu = target;
            d2item_menu.defaultItem = d2item_menu.menuCommand;
        }
    }

    private ItemListScreen3 target;
}
