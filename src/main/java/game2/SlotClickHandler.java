/*
 * Inventory slot action: it always marks the screen as having used an item. When no flash is
 * running, it clears a filled slot to id -1 with a fresh `SlotItem` flagged cleared, tells
 * `GameClient` to remove it, and counts the use even if the slot was already empty.
 */
package game2;

final class SlotClickHandler
        implements Action
{
    private InventoryScreen screen;

    SlotClickHandler(InventoryScreen inventoryscreen)
    {
        this.screen = inventoryscreen;
    }

    @Override
    public final void run()
    {
        int cursor = this.screen.cursor;
        int slotId = this.screen.slotIds[this.screen.cursor];
        this.screen.itemUsed = true;
        if (this.screen.flashFrames == 0)
        {
            if (this.screen.slotIds[this.screen.cursor] != -1)
            {
                this.screen.slotIds[this.screen.cursor] = -1;
                this.screen.slots[this.screen.cursor] = new SlotItem();
                this.screen.slots[this.screen.cursor].cleared = true;
                GameClient.getInstance().sendRemoveItem((byte)this.screen.cursor);
            }
            this.screen.usedCount++;
        }
    }
}
