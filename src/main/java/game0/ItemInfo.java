package game0;

/**
 * One row of the room list (ItemListScreen2), filled from the room list message: the room number,
 * players seated out of the maximum, the bet, the lock flag and the game mode, which picks the
 * row's icon from the mode strip.
 */
public final class ItemInfo {
   public byte id;
   public byte count;
   public byte maxCount;
   public boolean locked;
   public int price;
   public String name = "";
   public int iconIndex;
}
