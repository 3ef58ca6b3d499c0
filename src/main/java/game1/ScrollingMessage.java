package game1;

import javax.microedition.lcdui.Graphics;

public final class ScrollingMessage extends Overlay {

    private int x;
    private int leftBound;
    private java.util.Vector messages;
    public ScrollingMessage() {
        this.messages = new java.util.Vector();
    }

    @Override
    public final void update() {
        if((this.x -= 2) < this.leftBound) {
            this.x = GameCanvas.wdith;
            this.messages.removeElementAt(0);
            if(this.messages.size() > 0) {
                this.leftBound = -FontSet.smallFont.stringWidth((String)this.messages.elementAt(0));
            } else {
                GameCanvas.overlays.removeElement(this);
            }
        }

    }

   
    /**
     * Hides only when no ticker remains among the overlays.
     */
    @Override
    public final void onHide() {
        for(int i = 0; i < GameCanvas.overlays.size(); ++i) {
            if(GameCanvas.overlays.elementAt(i) instanceof ScrollingMessage) {
                return;
            }
        }

        super.onHide();
    }

   
    @Override
    public final void paint(Graphics g) {
        FontSet font = FontSet.tinyFont;
        String message = (String)this.messages.elementAt(0);
        if(GameCanvas.cScreen != GameScene.instance) {
             font.drawText(g, message, this.x + 10, 2, 0);
        } else {
             FontSet.tinyFont.drawText(g, message, this.x + 10, 20, 0);
        }

    }

    public final void addMessage(String message) {
        if(this.messages.size() == 0) {
            this.leftBound = -FontSet.smallFont.stringWidth(message);
        }

        this.messages.addElement(message);
        if(this.messages.size() == 1) {
            this.x = GameCanvas.wdith;
        }

    }
}
