package game4;

import javax.microedition.lcdui.q;

// Slide-in dialog screen
public class SlidePanel extends BaseScreen{

    public int posX, posY, contentWidth, contentHeight;
    public String title;
    public boolean closing;
    private int frameCount;
    public int columns = 4;

    @Override
    public void onEnter(BaseScreen prev) {
        previous = prev;
        // The panel starts one full screen width to the left.
        slideX = - GameCanvas.wdith;
        slideY = 0;
        super.activate();
    }

    @Override
    public void paint(q g) {
        // The previous screen is painted first, so the panel draws over it.
        previous.paint(g);
        g.w(slideX, 0);
        drawFrame(g, posY, columns, contentHeight, title);
    }

    @Override
    public void tick() {
        updateOffset();
        previous.tick();
        if (closing) {
            slideY = -GameCanvas.wdith;
            frameCount++;
            // Closing takes five ticks, then control returns to the previous screen.
            if (frameCount == 5) {
                frameCount = 0;
                closing = false;
                GameCanvas.cScreen = null;
                previous.activate();
            }
        }
    }

    /**
     * Recomputes the content width from the current column count.
     */
    public final void updateWidth() {
        // Each column adds 32 pixels to a base of 56, e.g. 4 columns give 4*32+56 = 184.
        contentWidth = (this.columns << 5) + 56;
    }

    /**
     * Paints with the base screen's {@code paint}, skipping this panel's frame.
     *
     * @param g
     *            graphics target
     */
    public final void paintBase(q g) {
        super.paint(g);
    }
}
