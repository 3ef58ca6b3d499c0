/*
 * Runs a one-line ticker of queued messages, each sliding left 2 px a frame from the right edge
 * until it is fully gone, after which the next message starts. width holds the current message's
 * text width negated, which is the x at which that message has left the screen. When the queue
 * empties, the effect removes itself from GameCanvas.effects, and show declines to add a second
 * ticker.
 */
package game4;

import java.util.Vector;

import javax.microedition.lcdui.q;

public final class ScrollingText extends Effect3 {

    private int x;
    private int width;
    private Vector messages;

    public ScrollingText() {
        messages = new Vector();
    }

    @Override
    public final void update() {
        x -= 2;
        // Once x drops below the negated text width the message is off screen; it is dropped and
        // the next one restarts at the right edge.
        if (x < width) {
            x = GameCanvas.wdith;
            messages.removeElementAt(0);
            if (messages.size() > 0) {
                width = -Fonts.normal.getWidth((String) messages.elementAt(0));
                return;
            }
            GameCanvas.effects.removeElement(this);
        }
    }

    @Override
    public final void show() {
        for (int i = 0; i < GameCanvas.effects.size(); ++i) {
            if (GameCanvas.effects.elementAt(i) instanceof ScrollingText) {
                return;
            }
        }
        super.show();
    }

    @Override
    public final void paint(final q graphics) {
        final String s = (String) messages.elementAt(0);
        // Drawn at y 20 on the gameplay screen and at y 2 elsewhere.
        if (GameCanvas.cScreen != GameplayScreen.instance) {
            Fonts.small.drawString(graphics, s, x + 10, 2, 0);
            return;
        }
        Fonts.small.drawString(graphics, s, x + 10, 20, 0);
    }

    public final void addMessage(final String s) {
        // The first message sets width and, further down, restarts x; later messages only join the
        // queue.
        if (messages.size() == 0) {
            width = -Fonts.normal.getWidth(s);
        }
        messages.addElement(s);
        if (messages.size() == 1) {
            x = GameCanvas.wdith;
        }
    }
}
