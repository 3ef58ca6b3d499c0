/*
 * Sends every marked item of the owner screen to the engine in one batch and clears the marks. A
 * first pass adds the marked items to owner.markedCount to size the id and amount arrays, and a
 * second pass fills them. If any marked item is unique, the batch goes through sendItems in mode
 * 0, otherwise through sendItem in mode 1 with the ids only.
 */
package game;

final class FlushBatchAction implements Action {
    FlushBatchAction(ItemListScreen4 owner) {
        super();
        this.owner = owner;
    }

    @Override
    public final void run() {
        // An empty list sends nothing and leaves dirty as it was.
        if (owner.items.size() != 0) {
            owner.dirty = false;

            int index;
            for(index = 0; index < owner.items.size(); ++index) {
                ItemData item = (ItemData)owner.items.elementAt(index);
                if (item.marked) {
                    // markedCount is added to here, not reset, so the array sizes rely on it being
                    // 0 on entry; it is zeroed at the end.
                    ++owner.markedCount;
                }
            }

            index = owner.markedCount;
            int[] ids = new int[index];
            int[] amounts = new int[index];
            index = 0;

            for(int i = 0; i < owner.items.size(); ++i) {
                ItemData item = (ItemData)owner.items.elementAt(i);
                if (item.marked) {
                    // A unique item is sent by its guid, cut to int, and sends the whole batch
                    // through sendItems; any other item is sent by its level.
                    if (item.unique) {
                        owner.dirty = true;
                        ids[index] = (int) item.guid;
                    } else {
                        ids[index] = item.level;
                    }

                    amounts[index] = (int)item.amount;
                    ++index;
                    item.marked = false;
                }
            }

            if (owner.dirty) {
                Engine.getInstance().sendItems((byte) 0, (byte) owner.markedCount, ids, amounts);
            } else {
                if (owner.markedCount > 0) {
                    Engine.getInstance().sendItem((byte) 1, ids, (short) -1, (byte) -1);
                }
            }

            owner.markedCount = 0;
        }
    }

    private ItemListScreen4 owner;
}
