package game0;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A short visual effect at a world point: an explosion, a puff, a splash, an item sign and so on,
 * picked by type. Each new effect adds itself to GameScreen.effects; the screen that owns the list
 * draws and updates it, and the effect takes itself out when its time is up.
 */
public final class Effect {
    /**
     * Projectile sprite that GameScreen draws for each PathWalker: two 28x15 frames stacked.
     */
    public static Image effectSheet;
    /**
     * Marker that Actor2 draws over a unit whose showIcon is set.
     */
    public static Image icon;

    // Ticks each type lasts, indexed by type; types past the table last 12 ticks.
    private static final byte[] LIFETIMES = {16, 12, 10, 20, 16, 30, 8, 14, 8, 10, 8, 12, 12, 12, 20, 12};
    // Fill colour of each type, same indexing.
    private static final int[] COLORS = {0xFF8000, 0xD0D0D0, 0x4080FF, 0xFFE040, 0x80FF80, 0xFFFFFF, 0xF0F0FF,
            0xFF4020, 0xFFFFC0, 0xFFD000, 0xFFFFFF, 0xC0C0C0, 0xC0C0C0, 0xC0C0C0, 0x808080, 0x60E0FF};
    // Largest radius each type grows to.
    private static final byte[] RADII = {18, 10, 8, 14, 12, 0, 4, 12, 10, 6, 4, 8, 8, 8, 16, 8};

    private final int x;
    private int y;
    private final byte type;
    private final byte team;
    private final byte itemId;
    private final int life;
    private int tick;

    static {
        effectSheet = Image.createRGBImage(shape(28, 15, 0xFFFF6000, 0xFFFFB000), 28, 30, true);
        icon = Image.createRGBImage(shape(12, 6, 0xFFFFE040, 0xFFFFE040), 12, 12, true);
    }

    /**
     * Pixels of an image of two stacked w x h frames, each one filled ellipse; the first frame in
     * colour a, the second in colour b.
     */
    private static int[] shape(int w, int h, int a, int b) {
        int[] rgb = new int[w * h * 2];
        int rx = w / 2;
        int ry = h / 2;
        for (int f = 0; f < 2; f++) {
            for (int j = 0; j < h; j++) {
                for (int i = 0; i < w; i++) {
                    int dx = (i - rx) * ry;
                    int dy = (j - ry) * rx;
                    if (dx * dx + dy * dy <= rx * rx * ry * ry) {
                        rgb[(f * h + j) * w + i] = f == 0 ? a : b;
                    }
                }
            }
        }
        return rgb;
    }

    public Effect(int x, int y, byte type) {
        this(x, y, type, (byte) -1, (byte) -1);
    }

    /**
     * An effect tied to a unit's item: team is the unit, itemId the item shown.
     */
    public Effect(int x, int y, byte type, byte team, byte itemId) {
        this.x = x;
        this.y = y;
        this.type = type;
        this.team = team;
        this.itemId = itemId;
        this.life = type >= 0 && type < LIFETIMES.length ? LIFETIMES[type] : 12;
        if (GameScreen.effects != null) {
            GameScreen.effects.addElement(this);
        }
    }

    /**
     * Ages the effect by one tick. The item sign (type 5 of a unit) rises as it ages, and when it
     * ends it wakes the message thread waiting for the item to be shown.
     */
    public void update() {
        if (this.type == 5) {
            this.y--;
        }
        if (++this.tick >= this.life) {
            GameScreen.effects.removeElement(this);
            if (this.type == 5 && this.team >= 0) {
                synchronized (Sync.lock) {
                    Sync.lock.notify();
                }
            }
        }
    }

    public void draw(Graphics g) {
        int color = this.type >= 0 && this.type < COLORS.length ? COLORS[this.type] : 0xC0C0C0;
        if (this.type == 5) {
            // The sign over a unit: a box with the item or emotion number (none for a freeze).
            g.setColor(0x303030);
            g.fillRoundRect(this.x - 10, this.y - 8, 20, 16, 6, 6);
            g.setColor(color);
            g.drawRoundRect(this.x - 10, this.y - 8, 20, 16, 6, 6);
            if (this.itemId >= 0) {
                g.drawString(String.valueOf(this.itemId), this.x, this.y - 7, Graphics.TOP | Graphics.HCENTER);
            }
            return;
        }
        int maxRadius = this.type >= 0 && this.type < RADII.length ? RADII[this.type] : 8;
        // Grows for the first half of its life, then shrinks away.
        int half = this.life / 2;
        int r = this.tick <= half ? maxRadius * (this.tick + 1) / (half + 1) : maxRadius * (this.life - this.tick) / (this.life - half);
        if (r < 1) {
            r = 1;
        }
        g.setColor(color);
        g.fillArc(this.x - r, this.y - r, r * 2, r * 2, 0, 360);
    }
}
