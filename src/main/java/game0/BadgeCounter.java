/*
 * Draws a small counter badge near the top-right corner: a light rounded frame, a blue inner box,
 * the first shared icon and count as centred text. update does nothing, so the badge changes only
 * when count is written.
 */
package game0;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class BadgeCounter extends Effect2 {

    public static Image[] icons;
    public int count;

    public BadgeCounter() {
        super();
        // The icon array is static and shared by every instance; it is created once, but each
        // constructor refills both slots from GameScreen.messageIcons.
        if (icons == null) {
            icons = new Image[2];
        }
        icons[0] = GameScreen.messageIcons[0];
        icons[1] = GameScreen.messageIcons[1];
    }

    @Override
    public final void update() {
    }

    @Override
    public final void paint(final Graphics graphics) {
        // On a 240-pixel-wide screen the frame spans x 180..214, the icon is drawn at x 184 and
        // the count is centred at x 208.
        int left = GameCanvas.screenWidth - 60;
        int top = 5;
        // Clears any translation and resets the clip, so the badge lands in screen coordinates
        // whatever offset earlier drawing left behind.
        graphics.translate(-graphics.getTranslateX(), -graphics.getTranslateY());
        graphics.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
        graphics.setColor(0xD9E1F1);
        graphics.fillRoundRect(left, top, 34, 20, 6, 6);
        graphics.setColor(0x4772D5);
        graphics.fillRect(left + 2, top + 2, 30, 16);
        graphics.drawImage(icons[0], (GameCanvas.screenWidth - 56), (top + 4), 0);
        Fonts.countFont.drawString(graphics, String.valueOf(count), (GameCanvas.screenWidth - 32), (top + 4), Fonts.CENTER);
    }
}
