/*
 * Slides a panel in over the previous screen, which it keeps as parent. onEnter places the panel
 * one screen width to the left with a target of 0, and paint draws the parent first and then the
 * panel at offsetX. Each update moves the offset and also updates the parent. When slidingOut is
 * set, the target moves back left, and the parent is shown again after five updates.
 */
package game;

import javax.microedition.lcdui.q;

public class SlidePanel extends BaseScreen {
    public int posX;
    public int posY;
    public int panelHeight;
    public int width;
    public String title;
    public boolean slidingOut;
    private int frameCount;
    public int columns = 4;

    @Override
    public void onEnter(BaseScreen previous) {
        this.parent = previous;
        this.offsetX = -GameCanvas.wdith;
        this.targetOffsetX = 0;
        super.show();
    }

    @Override
    public void paint(q g) {
        this.parent.paint(g);
        g.w(this.offsetX, 0);
        drawPanel(g, this.posY, this.columns, this.width, this.title);
    }

    @Override
    public void update() {
        this.updateOffset();
        this.parent.update();
        if (this.slidingOut) {
            this.targetOffsetX = -GameCanvas.wdith;
            ++this.frameCount;
            // Five updates give the slide-out time to run before the current screen is cleared and
            // the parent takes over.
            if (this.frameCount == 5) {
                this.frameCount = 0;
                this.slidingOut = false;
                GameCanvas.cScreen = null;
                this.parent.show();
            }
        }

    }

    public final void computeLayout() {
        // 32 pixels per column plus 56, so 4 columns give 184.
        this.panelHeight = (this.columns << 5) + 56;
    }

    public final void paintBase(q g) {
        super.paint(g);
    }
}
