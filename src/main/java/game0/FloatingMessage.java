/*
 * Text that rises from near the bottom of the screen, optionally with an item drawn in a framed
 * slot beneath it. tick moves it up while visible and, after 80 ticks, removes it from
 * GameScreen.instance.sprites. render adds the camera offset, so the message stays fixed on screen
 * while the view scrolls. visible starts false, so nothing moves or draws until a caller sets it.
 */
package game0;

import javax.microedition.lcdui.Graphics;

public final class FloatingMessage {
    private String text;
    private ItemInfo2 item;
    private int timer;
    private int centerX;
    private int posY;
    public boolean visible;

    public FloatingMessage(final String text, final ItemInfo2 item) {
        this.timer = 0;
        this.text = text;
        this.item = item;
        this.centerX = GameCanvas.screenWidth / 2;
        this.posY = GameCanvas.screenHeight - 50;
    }

    public final void tick() {
        if (this.visible) {
            ++this.timer;
            // Two pixels per tick: over its 80-tick life the text climbs 160 pixels, from
            // screenHeight-50 to screenHeight-210.
            --this.posY;
            --this.posY;
            // The timer is reset before removal, so reusing the same object starts a full 80-tick
            // run again.
            if (this.timer == 80) {
                this.timer = 0;
                GameScreen.instance.sprites.removeElement(this);
            }
        }
    }
    public final void render(final Graphics graphics) {
        if (!this.visible) {
            return;
        }
        if (this.item == null) {
            Fonts.messageFont.drawString(graphics, this.text, this.centerX + GameState.cameraX, this.posY + GameState.cameraY, Fonts.CENTER_OUTLINE);
        }
        if (this.item != null) {
            Fonts.messageFont.drawString(graphics, this.text, this.centerX + GameState.cameraX, this.posY + GameState.cameraY, Fonts.CENTER_OUTLINE);
            final int x = GameCanvas.screenWidth / 2 + GameState.cameraX;
            final int y = this.posY + GameState.cameraY;
            graphics.setColor(4156571);
            // The slot frame starts 15 pixels below the text position y; the fill is inset by one
            // pixel and the item is drawn at y+17.
            graphics.fillRoundRect(x - 2, y + 10 + 5, 20, 20, 4, 4);
            graphics.setColor(16774532);
            graphics.fillRect(x - 1, y + 10 + 6, 18, 18);
            this.item.paint(graphics, x, y + 10 + 7, this.item.slotCount);
        }
    }
}
