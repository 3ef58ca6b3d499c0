/*
 * Action that clears the selected slot of a SlotGridScreen. It always marks the grid flashing.
 * When flashTimer is 0, it empties an occupied slot with a fresh active SpeechBubble, notifies
 * ChatManager, and advances scroll.
 */
package game0;

final class SlotSelectAction implements Action {

    private SlotGridScreen grid;

    SlotSelectAction(SlotGridScreen grid) {
        this.grid = grid;
    }

    @Override
    public final void run() {
        int current = grid.slotIds[grid.selected];
        grid.flashing = true;
        if (grid.flashTimer == 0) {
            if (grid.slotIds[grid.selected] != -1) {
                grid.slotIds[grid.selected] = -1;
                grid.slots[grid.selected] = new SpeechBubble();
                grid.slots[grid.selected].active = true;
                ChatManager.getInstance().timerOf((byte) grid.selected);
            }
            grid.scroll++;
        }
    }
}
