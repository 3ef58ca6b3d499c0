package game0;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * One particle of EffectList: a point that drifts or flies and fades, or, for the beam types 0
 * and 1 of the five-value form, a line from one point to another. When its time is up it takes
 * itself out of GameScreen.particles.
 */
public final class Geometry {
    /**
     * Aura drawn under units that have an hp bar: 4 frames of 41x47 stacked.
     */
    public static Image auraImage;

    private int x;
    private int y;
    private int dx;
    private int dy;
    private int endX;
    private int endY;
    private final int type;
    private final boolean beam;
    private final boolean falling;
    private final int life;
    private int tick;

    static {
        int w = 41;
        int h = 47;
        int[] rgb = new int[w * h * 4];
        for (int f = 0; f < 4; f++) {
            // Each frame is a ring, a little wider in each frame.
            int outer = 17 + f;
            int inner = outer - 4;
            for (int j = 0; j < h; j++) {
                for (int i = 0; i < w; i++) {
                    int ex = i - w / 2;
                    int ey = (j - h / 2) * 41 / 47;
                    int d = ex * ex + ey * ey;
                    if (d <= outer * outer && d >= inner * inner) {
                        rgb[(f * h + j) * w + i] = 0xA080E0FF;
                    }
                }
            }
        }
        auraImage = Image.createRGBImage(rgb, w, h * 4, true);
    }

    /**
     * A particle at (x, y). Types 7, 13, 19 and 21 are trail and spark bits that drift, the others
     * stay put while they fade.
     */
    public Geometry(int x, int y, byte type) {
        this.x = x;
        this.y = y;
        this.type = type;
        this.beam = false;
        this.falling = type == 7 || type == 13;
        if (type == 7 || type == 13) {
            // Side sparks fly away from the centre line and drop.
            this.dx = type == 7 ? -2 : 2;
            this.dy = -2;
            this.life = 10;
        } else if (type == 19 || type == 21) {
            this.dy = -1;
            this.life = 8;
        } else if (type == 4) {
            this.dy = -1;
            this.life = 14;
        } else {
            this.life = 10;
        }
    }

    /**
     * Types 0 and 1 are beams from (x, y) to (a, b); every other type is a particle thrown with
     * speed (a, b) that gravity pulls down.
     */
    public Geometry(int x, int y, int a, int b, int type) {
        this.x = x;
        this.y = y;
        this.type = type;
        if (type == 0 || type == 1) {
            this.beam = true;
            this.falling = false;
            this.endX = a;
            this.endY = b;
            this.life = 10;
        } else {
            this.beam = false;
            this.falling = true;
            this.dx = a;
            this.dy = b;
            this.life = 24;
        }
    }

    /**
     * Quadrant of the move from (x0, y0) to (x1, y1): 0 right and up, 1 right and down, 2 left and
     * down, 3 left and up (screen y grows downward; no move in x counts as right).
     */
    public static int classify(int x0, int y0, int x1, int y1) {
        if (x1 >= x0) {
            return y1 < y0 ? 0 : 1;
        }
        return y1 < y0 ? 3 : 2;
    }

    /**
     * Quadrant, as classify gives it, in which the point (x1, y1) lies seen from (x, y).
     */
    public static int zoneOf(int x, int y, short x1, short y1) {
        return classify(x, y, x1, y1);
    }

    public void update() {
        if (!this.beam) {
            this.x += this.dx;
            this.y += this.dy;
            if (this.falling) {
                ++this.dy;
            }
        }
        if (++this.tick >= this.life) {
            GameScreen.particles.removeEffect(this);
        }
    }

    public void draw(Graphics g) {
        if (this.beam) {
            // The beam thins out: two lines while young, one after.
            g.setColor(this.type == 0 ? 0xFFE0A0 : 0xC0E0FF);
            g.drawLine(this.x, this.y, this.endX, this.endY);
            if (this.tick < this.life / 2) {
                g.drawLine(this.x + 1, this.y, this.endX + 1, this.endY);
            }
            return;
        }
        int color;
        switch (this.type) {
            case 2:
            case 8:
                color = 0xFFB040;
                break;
            case 3:
            case 4:
                color = 0xA08060;
                break;
            case 6:
                color = 0x60A0FF;
                break;
            case 14:
                color = 0x80FF60;
                break;
            case 19:
            case 21:
                color = 0xFF6020;
                break;
            case 20:
                color = 0xFFFF80;
                break;
            default:
                color = 0xE0E0E0;
                break;
        }
        int size = this.tick < this.life / 2 ? 3 : 2;
        g.setColor(color);
        g.fillRect(this.x - size / 2, this.y - size / 2, size, size);
    }
}
