/*
 * Builds a menu with one page entry per element of the list's items and shows it in the option
 * menu.
 */
package game2;

import java.util.Vector;

 final class PageListAction implements Action{
	 final ItemDetailScreen list;
	PageListAction(ItemDetailScreen list){
		this.list = list;
	}
	
	@Override
	public final void run() {
		Vector menu = new Vector();
		int count = 0;
		// i takes count after the increment, so it steps by one. For 3 items the entries are pages
		// 1 to 3, pointing to indexes 0, 1 and 2.
		for(int i=0;i<list.items.size();i=count){
			count++;
			menu.addElement(new MenuItem(Strings.pageLabel()+" "+count, new GoToPageAction(this,i)));
		}
		GameCanvas.optionMenu.show(menu, 0);
	}
}
