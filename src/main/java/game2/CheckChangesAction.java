/*
 * Compares the menu's current slot ids with its saved snapshot. At the first difference it asks
 * whether to apply or discard the changes; with no difference it closes the menu directly.
 */
package game2;

 final class CheckChangesAction implements Action{
	final SlotMenu menu;
	
	CheckChangesAction(SlotMenu menu){
		this.menu = menu;
	}
	
	@Override
	public final void run() {
		// The loop runs over the snapshot's length, so slotIds must have at least as many entries.
		for (int i = 0; i < menu.slotSnapshot.length; i++) {
			if (menu.slotIds[i] != menu.slotSnapshot[i]) {
				GameCanvas.showConfirm(
						Strings.unsavedChangesPrompt(),
						new ApplyChangesAction(this),
						new DiscardChangesAction(this));
				return;
			}
		}
		menu.close();
	}
}
