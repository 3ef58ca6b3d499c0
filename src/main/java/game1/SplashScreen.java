/*
 * Shows a splash screen driven by tick. The first tick loads game resources and starts the logo,
 * whose frame climbs to 3 and later falls back to 0. At counter 55 the screen frees the logo
 * image, enters the login screen and clears its own singleton. paint fills the background and,
 * while showing, draws the current logo frame centered.
 */
package game1;

import javax.microedition.lcdui.Graphics;

public final class SplashScreen
extends BaseScreen {
    public static SplashScreen instance = new SplashScreen();
    private boolean showing;
    private int counter = 0;
    private boolean firstRun = true;
    private int animFrame = 0;

    @Override
    public final void paint(Graphics g) {
        g.setColor(7852799);
        g.fillRect(0, 0, GameCanvas.wdith, GameCanvas.hieght);
        if (this.showing) {
            // The logo image is a vertical strip of 71 by 51 frames, and animFrame picks the row.
            g.drawRegion(BackgroundDrawer.logoImage, 0, this.animFrame * 51, 71, 51, 0, GameCanvas.wdith / 2, GameCanvas.hieght / 2, 3);
        }
    }

    @Override
    public final void tick() {
        // Below counter 50 the frame rises by one per tick up to 3. From 50 it falls: counters 50,
        // 51 and 52 give frames 2, 1 and 0, and 53 hides the logo.
        if (this.showing) {
            if (this.counter < 50) {
                ++this.animFrame;
                if (this.animFrame > 3) {
                    this.animFrame = 3;
                }
            } else {
                --this.animFrame;
                if (this.animFrame < 0) {
                    this.animFrame = 0;
                    this.showing = false;
                }
            }
        }
        // Loading takes the whole first tick, so counter reaches 1 only after it and the logo
        // first shows on the second tick.
        if (this.firstRun) {
            GameCanvas.loadResources();
            this.firstRun = false;
            this.showing = true;
        } else if (this.counter == 55) {
            BackgroundDrawer.logoImage = null;
            LoginScreen.instance.onEnter();
            // The return skips the counter increment, and instance stays null from here on.
            instance = null;
            return;
        }
        ++this.counter;
    }
}
