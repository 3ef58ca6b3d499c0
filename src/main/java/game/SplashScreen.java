/*
 * Plays a short fade in and out of a four-frame splash image, then hands over to the main menu.
 * The first update calls GameCanvas.field_1 and starts the fade; later updates climb fadeFrame to
 * 3 while frameTimer is under 50, then lower it to 0 and stop fading. At frameTimer 55 the image
 * is freed, MainMenu is shown and the instance is cleared.
 */
package game;

import javax.microedition.lcdui.Graphics;

public final class SplashScreen extends BaseScreen {

    public static SplashScreen instance = new SplashScreen();
    private int frameTimer = 0;
    private boolean firstFrame = true;
    private int fadeFrame = 0;
    private boolean fading;

    @Override
    public final void paint(Graphics g) {
        g.u(7852799);
        g.l(0, 0, GameCanvas.wdith, GameCanvas.hieght);
        if (fading) {
            // Frames are stacked 51 pixels apart in the source image, so fadeFrame 0..3 picks rows
            // 0, 51, 102 or 153.
            g.drawRegion(BackgroundDrawer.splashImage, 0, fadeFrame * 51, 71, 51, 0, GameCanvas.wdith / 2, GameCanvas.hieght / 2, 3);
        }
    }

    @Override
    public final void update() {
        if (fading) {
            if (frameTimer < 50) {
                ++fadeFrame;
                if (this.fadeFrame > 3) {
                    fadeFrame = 3;
                }
            } else {
                --fadeFrame;
                if (this.fadeFrame < 0) {
                    fadeFrame = 0;
                    fading = false;
                }
            }
        }

        if (firstFrame) {
            GameCanvas.field_1();
            firstFrame = false;
            fading = true;
        } else if (frameTimer == 55) {

            BackgroundDrawer.splashImage = null;
            MainMenu.instance.show();
            SplashScreen.instance = null;
            return;
        }
        ++frameTimer;
    }
}
