/*
 * A bubble that wobbles while visible and, once a dismissal is requested after more than 15 ticks,
 * pops with a particle to show its content. draw records where it was drawn, which tick uses for
 * the particle, and renders either the wobbling bubble or, after the pop, the text and icon for
 * its kind.
 */
package game;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class NoticeBubble {

    public String text;
    public long endTime = -1;
    public int kind;
    public Image iconImage;
    public int iconId;
    private int x;
    private int y;
    private int frame = 0;
    /**
     * Starting at a random index puts separate bubbles out of step in the wobble cycle.
     */
    private int imageIndex = GameUtils.randomRange(0, 5);
    public boolean visible = false;
    public boolean dismissRequested = false;
    private boolean dismissing = false;

    // horizontal wobble offsets
    private int[] y100 = {
        -2, +2, -2, +2, -2, +2,
        0, 0, 0, 0
    };

    public final void tick() {
        if (visible) {
            ++frame;

            ++imageIndex;
            // The ten offsets give six frames of alternating shake, then four still frames, then
            // the cycle repeats.
            if (imageIndex == y100.length) {
                imageIndex = 0;
            }

            if (kind == 2) {

                if (frame > 15) {
                    // Kind 2 pops only once its iconImage is set; until then the request stays
                    // pending.
                    if (iconImage != null && dismissRequested) {
                        visible = false;
                        dismissing = true;
                        dismissRequested = false;
                        new Particle(x, y + 6, (byte) 1);
                    }
                }
            } else {
                if (frame > 15 && dismissRequested) {
                    visible = false;
                    dismissing = true;
                    dismissRequested = false;
                    new Particle(x, y + 6, (byte) 1);
                }
            }
        }
    }

    public final void draw(Graphics g, int x, int y) {
        this.x = x;
        this.y = y;
        if (dismissing) {
            if (kind == 0 || kind == 1) {
                Fonts.font.drawString(g, text, x, y, 3);
            }
            if (kind == 3) {
                // For kind 3, endTime is handed to ItemIcon.draw rather than compared with a clock
                // here.
                ItemIcon.draw(g, endTime, x - 8, y - 8);
                Fonts.font.drawString(g, text, x + 8, y + 6, 3);
            }
            if (kind == 2) {
                if (iconImage != null) {
                    g.drawImage(iconImage, x, y, 3);
                    Fonts.font.drawString(g, text, x + 8, y + 6, 3);
                }
            }
            return;
        }
        g.drawImage(UiImages.bubbleImage, x + y100[imageIndex], y, 3);
    }
}
