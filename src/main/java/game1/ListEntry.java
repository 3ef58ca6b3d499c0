package game1;

// Row in a scrollable list. iconIndex doubles as a category when kind == -1 (section header).
public final class ListEntry {
    /**
     * An empty label makes the list show the level prefix with kind instead.
     */
    public String label = "";
    public byte kind;      // -1 = section divider
    public byte iconType;  // 0..2 selects a status icon
    public byte iconIndex; // category index when divider, icon row when item

    public ListEntry() {
    }

    public ListEntry(byte categoryIdx) {
        this.kind = -1;
        this.iconType = 0;
        this.iconIndex = categoryIdx;
    }
}
