/*
 * Splash singleton that fills the screen with a flat color and shows a four-row splash frame
 * stepping forward, then back. The first update initializes GameCanvas and turns the image on.
 * From timer 50 the row steps back to 0 and the image hides. At timer 55 it drops the image, shows
 * the login screen and clears its own instance.
 */
package game3;

import javax.microedition.lcdui.Graphics;

/**
 * Splash screen
 */
public final class SplashScreen extends BaseScreen {

	public static SplashScreen instance;

	static {
		instance = new SplashScreen();
	}

	private boolean visible;

	private int timer = 0;

	private boolean firstTick = true;

	private int alpha = 0;

	@Override
	public final void paint(Graphics gfx) {
		gfx.setColor(0x77D2FF);
		gfx.fillRect(0, 0, GameCanvas.wdith, GameCanvas.hieght);
		if (visible) {
			// alpha picks a 71x51 strip at y = alpha*51, drawn centered on the screen with anchor
			// 3.
			gfx.drawRegion(Background.splashImage, 0, alpha * 51, 71, 51, 0,
					GameCanvas.wdith / 2, GameCanvas.hieght / 2, 3);
		}
	}

	@Override
	public final void update() {
		if (visible) {
			// Rows climb 1, 2, 3 on the next updates and hold at 3. From timer 50 they fall one
			// per update, so timer 53 clamps to 0 and hides the image.
			if (timer < 50) {
				++alpha;

				if (alpha > 3)
					alpha = 3;
			} else {
				--alpha;
				if (alpha < 0) {
					alpha = 0;
					visible = false;
				}
			}
		}

		if (firstTick) {
			GameCanvas.initialize();
			firstTick = false;
			visible = true;

		} else if (timer == 55) {
			// Releasing the image and the static instance ends the splash; the early return skips
			// the timer increment.
			Background.splashImage = null;
			LoginScreen.instance.onShow();

			instance = null;
			return;
		}
		++timer;
	}
}
