/*
 * Shows the two MenuItems given to the constructor, in that order, as a menu through
 * GameCanvas.menu.showItems with 0 as the second argument.
 */
package game1;

// Referenced classes of package game1:
// Action, MenuItem, GameCanvas

final class ShowTwoMenuItemsAction implements Action {

    @Override
    public final void run() {
        java.util.Vector vMenu = new java.util.Vector();
    	vMenu.addElement(menuItem1);
    	vMenu.addElement(menuItem2);
    	GameCanvas.menu.showItems(vMenu, 0);
    }

    ShowTwoMenuItemsAction(MenuItem item1, MenuItem item2) {
    	menuItem1 = item1;
    	menuItem2 = item2;
    }
    
    private final MenuItem menuItem1;
    private final MenuItem menuItem2;
}
