package game0;

import javax.microedition.lcdui.Graphics;

/**
 * An overlay drawn above every screen (marquee, badge): it lives in GameCanvas.effects while it
 * shows, is stepped once per game tick and painted after the screen and the dialogs.
 */
public abstract class Effect2 {

    public abstract void update();

    public abstract void paint(Graphics g);

    /** Adds the overlay to GameCanvas.effects once. */
    public void show() {
        if (!GameCanvas.effects.contains(this)) {
            GameCanvas.effects.addElement(this);
        }
    }

    /** Brings the overlay back on top: it is removed and shown again. */
    public void refresh() {
        GameCanvas.effects.removeElement(this);
        this.show();
    }

    /** Called by GameCanvas.paint for each overlay. */
    public final void draw(Graphics g) {
        this.paint(g);
    }
}
