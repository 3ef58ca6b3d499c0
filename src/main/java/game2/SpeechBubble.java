/*
 * Animates a bubble that shakes while visible and reveals its content once closed. tick() advances
 * the shake and, after more than 15 visible ticks with closing set, switches to dismissed and
 * spawns an Effect. draw() must run before tick() can do this, since it records the position that
 * tick() passes to Effect. Until dismissed, draw() shows only the box.
 */
package game2;

import javax.microedition.lcdui.q;
import javax.microedition.lcdui.v;

/*
 * SpeechBubble -- bubble effect that bobs while visible and shows its
 * content once it has closed.
 * Kinds: 0 and 1 = text only, 2 = icon with text, 3 = coin with text.
 */

public final class SpeechBubble {
    public int type;
    public String text;
    public v icon;
    public long id = -1L;
    private int frame = 0;
    /**
     * Starts the shake at a random point in the offsets cycle, so bubbles do not move in step.
     */
    private int animIndex = MathUtil.randomRange(0, 5);
    private int[] offsets;
    public boolean visible = false;
    public boolean closing = false;
    private boolean dismissed = false;
    private int bubbleX;
    private int bubbleY;
    public int kind;


    public SpeechBubble() {
        // Ten-tick cycle: six ticks alternating -2 and +2 pixels of shake, then four ticks at
        // rest.
        this.offsets = new int[] { -2, 2, -2, 2, -2, 2, 0, 0, 0, 0 };
    }

    public final void tick() {
        int nextFrame;
        if (this.visible) {
            nextFrame = frame + 1;
            frame = nextFrame;
            if (++this.animIndex == this.offsets.length) {
                this.animIndex = 0;
            }
            if (this.kind != 2) {
                // Any kind other than 2 closes on timing alone; kind 2 also waits for its icon to
                // be set.
                if (nextFrame > 15 && this.closing) {
                    this.visible = false;
                    this.dismissed = true;
                    this.closing = false;
                    new Effect(this.bubbleX, this.bubbleY + 6, (byte) 1);
                }
            }
            else if (nextFrame > 15 && this.icon != null && this.closing) {
                this.visible = false;
                this.dismissed = true;
                this.closing = false;
                new Effect(this.bubbleX, this.bubbleY + 6, (byte) 1);
            }
        }
    }

    public final void draw(final q g, final int x, final int y) {
        // Stored so tick() can spawn the closing Effect where the bubble was last drawn, 6 pixels
        // lower.
        this.bubbleX = x;
        this.bubbleY = y;
        if (this.dismissed) {
            if (this.kind == 0 || this.kind == 1) {
                Fonts.defaultFont.drawText(g, this.text, x, y, 0x3);
            }
            if (this.kind == 3) {
                Chip.drawCoin(g, this.id, x - 8, y - 8);
                Fonts.defaultFont.drawText(g, this.text, x + 8, y + 6, 0x3);
            }
            if (this.kind == 2 && this.icon != null) {
                g.d(this.icon, x, y, 0x3);
                Fonts.defaultFont.drawText(g, this.text, x + 8, y + 6, 0x3);
            }
        }
        else {
            g.d(FallingItem.boxImage, x + this.offsets[this.animIndex], y, 0x3);
        }
    }
}
