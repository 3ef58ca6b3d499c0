/*
 * Builds the item list screen's options popup, whose entries depend on the screen's mode and
 * current selection.
 */
package game2;

import java.util.Vector;

final class MenuOptionsAction implements Action {

	private ItemListScreen screen;

	MenuOptionsAction(ItemListScreen screen) {
		this.screen = screen;
	}

	@Override
	public final void run() {
		Vector v = new Vector();
		MenuItem last;
		// In mode 2, the list command appears only when the selection is valid, the close command
		// only when the owner is also the character select screen, and OK always comes last. Other
		// modes show back, then option.
		if (this.screen.mode == 2) {
			if (this.screen.selectedIndex >= 0
					&& this.screen.selectedIndex < this.screen.items.size()) {
				if (this.screen.owner == CharacterSelectScreen.instance) {
					v.addElement(this.screen.closeCommand);
				}
				v.addElement(this.screen.listCommand);
			}
			last = this.screen.okCommand;
		} else {
			v.addElement(this.screen.backCommand);
			last = this.screen.optionCommand;
		}
		v.addElement(last);
		GameCanvas.popupMenu.show(v, 0);
	}
}
