/*
 * Assembles a five-part figure from a shared catalogue and draws it in layers. The static levels
 * list holds Slot entries, whose items are GroupData groups of ItemInfo2 prototypes, and setLevels
 * must install it before any group is built. findPart matches level, then group id, then weight,
 * and copyPart returns a field-by-field copy or null. The constructor fills parts from five spec
 * rows, and draw paints them with a sprite strip between part 4 and part 1.
 */
package game0;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ObjectGroup {

    public static Vector levels;

    public static Image[] images = new Image[10];

    public static Image[] altImages = new Image[10];

    public ItemInfo2[] parts = new ItemInfo2[5];

    /**
     * Each row supplies type, id and weight, and type and id are cast to byte. A row {3, 0, 120}
     * asks for the level-3 part in group 0 with weight 120; when nothing matches, that slot stays
     * null.
     */
    public ObjectGroup(short[][] specs) {
        parts[0] = copyPart((byte) specs[0][0], (byte) specs[0][1], specs[0][2]);
        parts[1] = copyPart((byte) specs[1][0], (byte) specs[1][1], specs[1][2]);
        parts[2] = copyPart((byte) specs[2][0], (byte) specs[2][1], specs[2][2]);
        parts[3] = copyPart((byte) specs[3][0], (byte) specs[3][1], specs[3][2]);
        parts[4] = copyPart((byte) specs[4][0], (byte) specs[4][1], specs[4][2]);
    }

    public static ItemInfo2 findPart(byte type, byte id, long weight) {
        Slot level = findLevel(type);
        if (level == null) {
            return null;
        }
        for (int i = 0; i < level.items.size(); i++) {
            GroupData group = (GroupData) level.items.elementAt(i);
            if (group == null || group.groupId != id) {
                continue;
            }
            // the inner search uses its own index
            for (int j = 0; j < group.entries.size(); j++) {
                ItemInfo2 part = (ItemInfo2) group.entries.elementAt(j);
                if (part != null && part.weight == weight) {
                    // Writes the requested type onto the shared catalogue entry itself before
                    // returning it.
                    part.type = type;
                    return part;
                }
            }
        }
        return null;
    }

    public static void setLevels(Vector levelList) {
        levels = levelList;
        levels.size();
    }

    public static ItemInfo2 copyPart(byte type, byte id, long weight) {
        ItemInfo2 copy = new ItemInfo2();
        ItemInfo2 found = findPart(type, id, weight);
        if (found != null) {
            copy.type = found.type;
            copy.kind = found.kind;
            copy.weight = found.weight;
            copy.label = found.label;
            copy.expiry = found.expiry;
            copy.srcX = found.srcX;
            copy.srcY = found.srcY;
            copy.srcWidth = found.srcWidth;
            copy.srcHeight = found.srcHeight;
            copy.offsetX = found.offsetX;
            copy.offsetY = found.offsetY;
            copy.category = found.category;
            copy.stamp = found.stamp;
            copy.price = found.price;
            copy.maxMp = found.maxMp;
            copy.sub = found.sub;
            copy.level = found.level;
            return copy;
        }
        return null;
    }

    public static Slot findLevel(byte level) {
        // Throws NullPointerException if setLevels has not run yet.
        for (int i = 0; i < levels.size(); i++) {
            Slot entry = (Slot) levels.elementAt(i);
            if (entry != null && entry.level == level) {
                return entry;
            }
        }
        return null;
    }

    /**
     * Passes its arguments unchanged to every part's draw. Any exception is swallowed, which also
     * skips the layers still to be drawn.
     */
    public final void draw(Graphics g, int x, int anim, int top, int bottom) {
        try {
            if (parts[0] != null) {
                parts[0].draw(g, x, anim, top, bottom);
            }
            if (parts[4] != null) {
                parts[4].draw(g, x, anim, top, bottom);
            }
            if (parts[0] != null) {
                // The strip is cut into ten equal frames chosen by anim: a 200-pixel sprite gives
                // 20-pixel frames, and anim 3 starts at y 60. In this drawRegion call x fills the
                // transform argument, top and bottom are the destination point, and anchor 33 is
                // HCENTER|BOTTOM.
                Image img = Actor2.sprites[parts[0].type];
                int w = img.getWidth();
                int h = img.getHeight() / 10;
                g.drawRegion(img, 0, anim * h, w, h, x, top, bottom, 33);
            }
            if (parts[1] != null) {
                parts[1].draw(g, x, anim, top, bottom);
            }
            if (parts[2] != null) {
                parts[2].draw(g, x, anim, top, bottom);
            }
            if (parts[3] != null) {
                parts[3].draw(g, x, anim, top, bottom);
            }
        } catch (Exception e) {
        }
    }
}
