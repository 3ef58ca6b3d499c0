/*
 * Draws a box that shakes until it is opened, then shows text, an item icon or an image according
 * to kind. The owner calls draw each frame, which saves the position, and update, which moves the
 * shake along. After more than 15 active frames with openRequested set, update reveals the content
 * and spawns a Drawable just below the last drawn point. Kind 2 also waits for img to be non-null.
 */
package game1;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class AnimatedLabel {
    public int value;
    public String text;
    public Image img;
    public int kind;
    private int lastX;
    private int lastY;
    public long id = -1L;
    private int frameCount = 0;
    /**
     * The shake starts at a random phase, so boxes made together shake out of step.
     */
    private int shakeIndex = MathUtil.randomRange(0, 5);
    public boolean active = false;
    public boolean openRequested = false;
    private boolean revealed = false;
    /**
     * A ten-frame cycle: six frames alternating 2 pixels left and right, then four still frames.
     */
    private int[] shakeOffsets = new int[]{-2, 2, -2, 2, -2, 2, 0, 0, 0, 0};

    public final void update() {
        if (!this.active) {
            return;
        }
        ++this.frameCount;
        ++this.shakeIndex;
        if (this.shakeIndex == this.shakeOffsets.length) {
            this.shakeIndex = 0;
        }
        if (this.kind != 2) {
            if (this.frameCount > 15 && this.openRequested) {
                this.active = false;
                this.revealed = true;
                this.openRequested = false;
                // Uses the position saved by draw, so draw must have run once first; otherwise the
                // effect appears at 0,6.
                new Drawable(this.lastX, this.lastY + 6, (byte)1);
            }
        } else if (this.frameCount > 15 && this.img != null && this.openRequested) {
            this.active = false;
            this.revealed = true;
            this.openRequested = false;
            new Drawable(this.lastX, this.lastY + 6, (byte)1);
        }
    }

    public final void draw(Graphics g, int x, int y) {
        this.lastX = x;
        this.lastY = y;
        if (this.revealed) {
            if (this.kind == 0 || this.kind == 1) {
                Fonts.normal.drawString(g, this.text, x, y, 3);
            }
            if (this.kind == 3) {
                ItemSprite.drawSmallIcon(g, this.id, x - 8, y - 8);
                Fonts.normal.drawString(g, this.text, x + 8, y + 6, 3);
            }
            if (this.kind == 2 && this.img != null) {
                g.drawImage(this.img, x, y, 3);
                Fonts.normal.drawString(g, this.text, x + 8, y + 6, 3);
            }
        } else {
            // An unrevealed box shifts by the current shake offset; for example, index 1 draws it
            // 2 pixels right of x.
            g.drawImage(BoxEntity.boxImage, x + this.shakeOffsets[this.shakeIndex], y, 3);
        }
    }
}
