package game0;

/**
 * One row of LevelSelectScreen: a level with its price in each currency (-1 when it cannot be
 * bought with that one) and the amount it gives.
 */
public final class LevelInfo {
    public int id;
    public String name;
    public byte level;
    public int price = -1;
    public int altPrice = -1;
    public short amount;
}
