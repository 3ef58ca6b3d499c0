/*
 * Holds one item slot (type, level, position, name, priority, group) and draws item icons from a
 * shared image. The constructor fills name, priority and group from static tables indexed by type.
 * drawGrid lays out a list of ids in rows of columns cells, highlights the selected one and
 * overlays counts. Icons are 16×16 tiles stacked vertically, and the tile for id n starts at y (n
 * + 2) × 16.
 */
package game3;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SlotRenderer {
    public static final String[] NAMES = Strings.itemNames();
    /**
     * Added to the 16-pixel tile to give the cell pitch and the highlight size.
     */
    private static int iconSize = 2;
    /**
     * Cells per grid row before drawGrid wraps to the next row.
     */
    public static int columns = 4;
    /**
     * A type must index every table: groups has 39 entries and priorities has 41.
     */
    private static byte[] groups = {2, 2, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, -1, -1, -1, -1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1,
            1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1};
    private static byte[] priorities = {1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1,
            1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1};
    /**
     * Read once when the class loads, so it keeps whatever GameplayScreen.itemImage held at that
     * moment.
     */
    private static Image iconImage = GameplayScreen.itemImage;
    public byte type;
    public int level;
    public byte frame;
    public byte state;
    public int x;
    public int y;
    public String name;
    public byte priority;
    public byte group;
    public boolean special;
    public boolean free;

    /**
     * Types 0 and 1 become free with level forced to 0. Types 12 to 15 are marked special. Any
     * other type keeps its level and is neither free nor special.
     */
    public SlotRenderer(byte type, int level, int x, int y) {
        this.type = type;
        this.level = level;
        this.frame = 0;
        this.state = 0;
        this.x = x;
        this.y = y;
        this.name = NAMES[type];
        this.priority = priorities[type];
        this.group = groups[type];
        this.special = false;
        if (type != 0 && type != 1) {
            switch (type) {
                case 12:
                    this.special = true;
                    return;
                case 13:
                    this.special = true;
                    return;
                case 14:
                    this.special = true;
                    return;
                case 15:
                    this.special = true;
                    return;
                default:
                    return;
            }
        } else {
            this.free = true;
            this.level = 0;
        }
    }

    public static void drawGrid(Graphics graphics, int[] ids, int selected, int left, int top, boolean wide, byte[] counts) {
        // Wide grids add 22 pixels to the pitch, so cells are 18 pixels apart normally and 40 when
        // wide.
        byte extra = (byte)(wide ? 22 : 0);
        int column = 0;
        int row = 0;

        for (int index = 0; index < ids.length; ++index) {
            // With 4 columns, index 5 lands at column 1, row 1, so cellX = left + 18 and cellY =
            // top + 18.
            int cell = iconSize + 16 + extra;
            int cellX = left + cell * column;
            int cellY = top + cell * row;
            if (selected >= 0 && index == selected) {
                // The remainder of gameTick mod 5 switches the color: 3 and 4 use the first, 0 to
                // 2 the second, so the highlight blinks.
                graphics.setColor(GameCanvas.gameTick % 5 > 2 ? 16776960 : 16711680);
                // The highlight is 18 pixels square and offset half iconSize up and left to frame
                // the tile.
                graphics.fillRect(cellX - iconSize / 2, cellY - iconSize / 2, iconSize + 16, iconSize + 16);
            }

            try {
                // The + binds tighter than <<, so source y is (id + 2) × 16; for example, id 3
                // reads the tile at y 80.
                graphics.drawRegion(iconImage, 0, ids[index] + 2 << 4, 16, 16, 0, cellX, cellY, 0);
            } catch (Exception e) {
                // If drawRegion throws, such as for a tile outside the image, a filled square in
                // the current color takes the tile's place.
                graphics.fillRect(cellX, cellY, 16, 16);
            }

            ++column;
            if (column > columns - 1) {
                ++row;
                column = 0;
            }
        }

        column = 0;
        row = 0;

        // A second pass over the same layout draws the counts, so all text is painted after every
        // icon and highlight.
        for (int index = 0; index < ids.length; ++index) {
            int cellX = left + (iconSize + 16 + extra) * column;
            BaseScreen current = GameCanvas.cScreen;
            GameplayScreen gameplay = GameplayScreen.instance;

            try {
                int cellY = top + (iconSize + 16 + extra) * row;
                // A counts array shorter than ids throws here; the catch skips that label and the
                // loop goes on.
                byte count = counts[index];
                // 100 marks a slot without a count.
                String text = count == 100 ? "" : String.valueOf(count);
                Fonts font = Fonts.small;
                // Counts sit 12 pixels right of and below the tile's corner.
                cellX += 12;
                font.drawString(graphics, text, cellX, cellY + 12, 0);
            } catch (Exception e) {
            }

            ++column;
            if (column > columns - 1) {
                ++row;
                column = 0;
            }
        }

    }

    /**
     * Centers the tile on (left + 8, top + 8) with anchor 3, narrowing the shifted long to int. On
     * failure it fills a white square at the top-left corner.
     */
    public static void drawIconLong(Graphics graphics, long id, int left, int top) {
        try {
            graphics.drawRegion(iconImage, 0, (int)(id + 2 << 4), 16, 16, 0, left + 8, top + 8, 3);
        } catch (Exception e) {
            graphics.setColor(16777215);
            graphics.fillRect(left, top, 16, 16);
        }

    }

    /**
     * Draws this slot's type tile with its top-left corner at the given point, or a white square
     * on failure.
     */
    public final void drawIconAt(Graphics graphics, int left, int top) {
        try {
            graphics.drawRegion(iconImage, 0, this.type + 2 << 4, 16, 16, 0, left, top, 0);
        } catch (Exception e) {
            graphics.setColor(16777215);
            graphics.fillRect(left, top, 16, 16);
        }

    }
}
