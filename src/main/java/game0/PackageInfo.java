package game0;

/**
 * One row of the top list (PackageScreen): its place, name, the two scores the server ranks by,
 * and two small values shown with them.
 */
public final class PackageInfo {
   public byte id;
   public String name = "";
   public int price;
   public int amount;
   public byte type;
   public byte state;
}
