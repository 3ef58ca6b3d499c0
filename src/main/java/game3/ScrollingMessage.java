/*
 * Scrolls queued messages leftward across the top one at a time, 2 pixels per update. When the
 * head message passes the negative of its width it is dropped, and the next one starts from the
 * right edge. An empty queue removes the ticker from GameCanvas.tickers. activate does nothing
 * while another ScrollingMessage is already in that list.
 */
package game3;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class ScrollingMessage extends Ticker {

    private int xPosition;
    private int resetX;
    private Vector messages;

    public ScrollingMessage() {
        messages = new Vector();
    }

    @Override
    public final void update() {
        xPosition -= 2;
        if (xPosition < resetX) {
            xPosition = GameCanvas.wdith;
            messages.removeElementAt(0);
            if (messages.size() <= 0) {
                GameCanvas.tickers.removeElement(this);
                return;
            }
            resetX = -Fonts.regular.stringWidth((String) messages.elementAt(0));
        }
    }

    @Override
    public final void activate() {
        for (int i = 0; i < GameCanvas.tickers.size(); i++) {
            Ticker t = (Ticker) GameCanvas.tickers.elementAt(i);
            if (t instanceof ScrollingMessage) {
                return;
            }
        }
        super.activate();
    }

    @Override
    public final void paint(Graphics g) {
        String msg = (String) messages.elementAt(0);
        if (GameCanvas.cScreen != GameplayScreen.instance) {
            Fonts.small.drawString(g, msg, xPosition + 10, 2, 0);
        } else {
            Fonts.small.drawString(g, msg, xPosition + 10, 20, 0);
        }
    }

    public final void addMessage(String msg) {
        if (messages.size() == 0) {
            // Only the first message sets the exit point and start position; later ones wait in
            // the queue.
            resetX = -Fonts.regular.stringWidth(msg);
        }
        messages.addElement(msg);
        if (messages.size() == 1) {
            xPosition = GameCanvas.wdith;
        }
    }
}
