package game0;

import java.util.Vector;

/**
 * One group of a catalog level: the group id and its ItemInfo2 entries.
 */
public final class GroupData {
    public byte groupId;
    public Vector entries;

    public GroupData(byte groupId) {
        this.groupId = groupId;
        this.entries = new Vector();
    }
}
