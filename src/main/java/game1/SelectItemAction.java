/*
 * Confirms the chosen entry of an ItemListScreen2, and does nothing for an entry whose kind is -1.
 * Otherwise the kind goes to sendSelect and a waiting dialog shows. ItemListScreen3's scroll
 * values and selection reset to 0, and CharacterSelectScreen.mode takes the entry's iconIndex.
 */
package game1;

final class SelectItemAction implements Action {
   private ItemListScreen2 owner;

   SelectItemAction(ItemListScreen2 screen) {
      this.owner = screen;
   }

   @Override
   public final void run() {
      this.perform();
   }

   public final void perform() {
      byte mode = ((ListEntry) this.owner.items.elementAt(this.owner.selectedIndex)).kind;
      if (mode != -1) {
         GameProgress.getInstance().sendSelect(mode);
         GameCanvas.sendDialogWating(Strings.waitingMessage());
         ItemListScreen3.scrollPos = 0;
         ItemListScreen3.scrollTarget = 0;
         ItemListScreen3.selectedIndex = 0;
         CharacterSelectScreen.mode = ((ListEntry) this.owner.items.elementAt(this.owner.selectedIndex)).iconIndex;
      }

   }
}
