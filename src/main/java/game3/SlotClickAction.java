/*
 * Handles a click on an ItemGridScreen slot. It marks the board clicked; only when flashTimer is 0
 * does it empty an occupied selected slot (id -1, a fresh visible SpeechBubble), tell GameClient
 * to remove it, and advance pageIndex.
 */
package game3;

/**
 * Implement Action command
 */
final class SlotClickAction implements Action {
  
  private ItemGridScreen board;
  
  SlotClickAction(ItemGridScreen handle) {
    board = handle;
  }
  
  @Override
  public final void run() {
    int sel = board.selectedSlot;
    int temp = board.slotIds[board.selectedSlot];
    board.clicked = true;
    if (board.flashTimer == 0) {
      if (board.slotIds[sel] != -1) {
        board.slotIds[sel] = -1;
        board.slots[sel] = new SpeechBubble();
        board.slots[board.selectedSlot].visible = true;
        GameClient.getInstance()
            .sendRemoveItem((byte) board.selectedSlot);
      }
      board.pageIndex++;
    }
  }
  
}
