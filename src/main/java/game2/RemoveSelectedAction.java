/*
 * Removes the store's selected item when its index is in range, then recomputes the scroll limit.
 */
package game2;

 final class RemoveSelectedAction implements Action{
	
	private PetStoreScreen t;
	RemoveSelectedAction(PetStoreScreen t){this.t=t;}
	@Override
	public final void run() {
		if(t.store.selected >= 0 && t.store.selected < t.store.items.size())
			t.store.items.removeElementAt(t.store.selected);
		// Each item takes 40 pixels, minus the visible height. For example, 5 items on a 300-pixel
		// screen give 200 - 200 = 0, and fewer items give a negative limit.
		t.store.scrollMax = t.store.items.size() * 40 - (GameCanvas.hieght - 100); 
	}
}
