/*
 * Runs a timed splash driven by tick(). The first tick calls GameCanvas.field_1() and turns
 * showing on. phase then rises one per tick to 3 until frame 50 and falls back to 0, where showing
 * goes off. At frame 55 the image is released, the login screen is shown and the shared instance
 * is cleared. paint() reads showing and phase to decide what it draws.
 */
package game2;

import javax.microedition.lcdui.q;

/*
 * Splash screen: steps the logo frame up to 3, holds it, steps it back
 * down, then frees the image and shows the login screen.
 */
public final class FadeSplashScreen extends GameScreen
{
    private int frame;
    public static FadeSplashScreen instance = new FadeSplashScreen();
    private boolean showing;
    private boolean firstFrame;
    private int phase;

    public FadeSplashScreen() {
        this.frame = 0;
        this.firstFrame = true;
        this.phase = 0;
    }

    @Override
    public final void paint(final q g) {
        g.u(7852799);
        g.l(0, 0, GameCanvas.wdith, GameCanvas.hieght);
        if (this.showing) {
            // Phase times 51 goes in as an offset, so phases 0..3 give 0, 51, 102 and 153.
            g.g(Background.image, 0, this.phase * 51, 71, 51, 0, GameCanvas.wdith / 2, GameCanvas.hieght / 2, 0x3);
        }
    }

    @Override
    public final void tick() {
        if (this.showing) {
            if (this.frame < 50) {
                // Phase reaches 3 by the fourth tick and stays capped until frame 50.
                if (++this.phase > 3) {
                    this.phase = 3;
                }
            }
            else if (--this.phase < 0) {
                this.phase = 0;
                this.showing = false;
            }
        }
        if (this.firstFrame) {
            GameCanvas.field_1();
            this.firstFrame = false;
            this.showing = true;
        }
        else if (this.frame == 55) {
        
            Background.image = null;
            LoginScreen.instance.onShow();
            // The return skips the frame increment, and nulling instance leaves nothing holding
            // this screen.
            FadeSplashScreen.instance = null;
            return;
        }
        ++this.frame;
    }
}
