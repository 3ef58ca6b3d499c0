/*
 * Shows a logo that grows in and shrinks out, then hands over to the login screen. The first tick
 * initializes all screens and starts the logo. After that, pulseFrame rises to 3 while frameCount
 * is below 50 and falls back to 0, which hides the logo. At frame 55 the logo image is released,
 * the login screen is shown and the singleton is dropped.
 */
package game0;

import javax.microedition.lcdui.Graphics;

/**
 * Kezdő képernyő
 */

public final class SplashScreen extends BaseScreen {
	public SplashScreen() {
        frameCount   = 0;
        firstFrame = true;
        pulseFrame = 0;
	}
	@Override
	public final void paint(final Graphics g) {
        g.setColor(7852799);
        g.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
        if (showing) {
            // pulseFrame picks one of four 71x51 rows stacked in the logo image, drawn centred on
            // the screen with anchor 3.
            g.drawRegion(Background.logoImage, 0, pulseFrame * 51, 71, 51, 0, GameCanvas.screenWidth / 2, GameCanvas.screenHeight / 2, 3);
        }
	}
	@Override
	public final void tick() {
        if (showing) {
            if (frameCount < 50) {
            	pulseFrame = pulseFrame + 1;
                if (pulseFrame > 3) {
                	pulseFrame = 3;
                }
            } else {
            	pulseFrame = pulseFrame - 1;
                if (pulseFrame < 0) {
                	pulseFrame = 0;
                    showing = false;
                }
            }
        }
        // Screen setup runs on the first tick, before any frame is counted, so the logo first
        // shows on the next paint.
        if (firstFrame) {
            GameCanvas.initScreens();
            firstFrame = false;
            showing = true;
        } else if (frameCount == 55) {
            Background.logoImage = null;
            LoginScreen.instance.show();
        	instance     = null;
            return;
        }
        frameCount = frameCount + 1;
    }

	public static SplashScreen instance = new SplashScreen();

	/**
     * Igaz, amíg a logó animációja látható.
     */
    private boolean showing;
    /**
	 * Frame számláló, 55-nél a következő képernyőre vált.
	 */
	private int frameCount;
	/**
	 * True, amíg az első frame nem futott le.
	 */
	private boolean firstFrame;
	private int pulseFrame;
}
