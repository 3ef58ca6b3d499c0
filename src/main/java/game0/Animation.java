package game0;

import javax.microedition.lcdui.Graphics;

/**
 * The result animation of the slot screen: after start it runs for 60 updates, flashing a frame
 * around the screen in the colour of its type (0 lose, 1 win, 2 jackpot).
 */
public final class Animation {
    private static final int[] COLORS = {0x808080, 0x40C040, 0xFFD000};
    private static final int LENGTH = 60;

    private byte type;
    private int tick = LENGTH;

    public final void setType(byte type) {
        this.type = type;
    }

    public final void start() {
        this.tick = 0;
    }

    public final boolean isRunning() {
        return this.tick < LENGTH;
    }

    public final void update() {
        if (this.tick < LENGTH) {
            ++this.tick;
        }
    }

    public final void draw(Graphics g) {
        if (this.tick >= LENGTH || this.tick / 4 % 2 != 0) {
            return;
        }
        g.setColor(this.type >= 0 && this.type < COLORS.length ? COLORS[this.type] : COLORS[0]);
        int w = GameCanvas.wdith;
        int h = GameCanvas.hieght;
        g.fillRect(0, 0, w, 4);
        g.fillRect(0, h - 4, w, 4);
        g.fillRect(0, 0, 4, h);
        g.fillRect(w - 4, 0, 4, h);
    }
}
