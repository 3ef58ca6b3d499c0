/*
 * A ticker effect that scrolls queued strings right to left, 2 pixels per update. When the head
 * message has moved its own width past the left edge, it is dropped and the next one restarts at
 * the right edge. When the queue empties, the effect removes itself from GameCanvas.effects.
 */
package game2;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class ScrollMessage extends GameEffect {

    private int textX;
    private int textLeft;
    private Vector messages = new Vector();

    @Override
    public final void update() {
        this.textX -= 2;
        if (this.textX < this.textLeft) {
            this.textX = GameCanvas.wdith;
            this.messages.removeElementAt(0);
            if (this.messages.size() > 0) {
                this.textLeft = -Fonts.defaultFont.getWidth((String) this.messages.elementAt(0));
            } else {
                GameCanvas.effects.removeElement(this);
            }
        }
    }

    @Override
    public final void dismiss() {
        // Dismissal is skipped while any ScrollMessage is still in the effects list.
        for (int i = 0; i < GameCanvas.effects.size(); ++i) {
            if (GameCanvas.effects.elementAt(i) instanceof ScrollMessage) {
                return;
            }
        }
        super.dismiss();
    }

    @Override
    public final void paint(Graphics g) {
        String nextMsg = (String) this.messages.elementAt(0);
        if (GameCanvas.cScreen != BattleScreen.instance) {
            Fonts.listFont.drawString(g, nextMsg, this.textX + 10, 2, 0);
        } else {
            Fonts.listFont.drawString(g, nextMsg, this.textX + 10, 20, 0);
        }
    }

    public final void addMessage(String msg) {
        // Only a message added to an empty queue sets the left limit and starts at the right edge;
        // later ones wait their turn.
        if (this.messages.size() == 0) {
            this.textLeft = -Fonts.defaultFont.getWidth(msg);
        }
        this.messages.addElement(msg);
        if (this.messages.size() == 1) {
            this.textX = GameCanvas.wdith;
        }
    }
}
