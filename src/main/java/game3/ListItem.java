/*
 * Data for one list row. The one-argument constructor builds a category header, marked by type -1,
 * for the given level.
 */
package game3;

public final class ListItem {
    public String label;
    public byte type;
    public byte iconIndex;
    public byte level;

    public ListItem() {
        label = "";
    }

    public ListItem(byte categoryLevel) {
        label = "";
        type = -1;
        iconIndex = 0;
        level = categoryLevel;
    }
}
