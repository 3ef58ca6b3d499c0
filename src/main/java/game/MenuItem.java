/*
 * One ScrollMenu row; the byte constructor builds a category header, marked by level -1 and keyed
 * by sortKey.
 */
package game;

public final class MenuItem {
    public String text = "";
    public byte   level;
    public byte   iconIndex;
    public byte   sortKey;

    public MenuItem() { }

    public MenuItem(byte clr) {
        this.level     = (byte) -1;
        this.iconIndex = (byte) 0;
        this.sortKey   = clr;
    }
}
