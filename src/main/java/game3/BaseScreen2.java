/*
 * Overlay screen that paints and updates the screen it was opened over, offset horizontally by
 * slideX, and gives control back to that screen once a five-update closing animation ends.
 */
package game3;

import javax.microedition.lcdui.q;

public class BaseScreen2 extends BaseScreen {

    @Override
    public void enter(BaseScreen lastScene) {
        super.lastScreen = lastScene;
        // Starts one full canvas width to the left, with a target of 0.
        super.slideX = -GameCanvas.wdith;
        super.slideTarget = 0;
        super.activate();
    }

    public final void paintBase(q g) {
        super.paint(g);
    }

    @Override
    public void paint(q g) {
        lastScreen.paint(g);
        g.w(super.slideX, 0);
        BaseScreen.drawTitlePanel(g, posY, rowCount, labelY, title);
    }

    public final void updateWidth() {
        // Each row adds 32 pixels to a 56-pixel base, so four rows give 184.
        panelWidth = (rowCount << 5) + 56;
    }

    @Override
    public void update() {
        updateSlide();
        super.lastScreen.update();
        if (animating) {
            slideTarget = -GameCanvas.wdith;
            frameCounter++;
            // After five updates with animating set, the overlay clears the current screen and
            // reactivates the one beneath it.
            if (frameCounter == 5) {
                frameCounter = 0;
                animating = false;
                GameCanvas.cScreen = null;
                super.lastScreen.activate();
            }
        }
    }

    public int posX;
    public int posY;
    public int panelWidth;
    public int labelY;
    public String title;
    public int rowCount = 4;
    public boolean animating;
    private int frameCounter;
}
