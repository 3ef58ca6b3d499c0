/*
 * Scrolls queued text messages right to left, one at a time, as an effect kept in
 * GameCanvas.effects. addMessage queues text, and show adds the effect only when no marquee is
 * already listed. update moves 2 px per call, drops the head message once it has passed resetX,
 * and removes the effect once the queue is empty.
 */
package game0;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class MarqueeMessage extends Effect2
{
	private int offsetX;
	/**
	 * The negative pixel width of the head message. Once offsetX falls below it, that message has
	 * scrolled off.
	 */
	private int resetX;
	private Vector messages = new Vector();
	
	@Override
    public final void update() 
	{
		this.offsetX -= 2;
		if (this.offsetX < this.resetX) 
		{
			this.offsetX = GameCanvas.screenWidth;
			this.messages.removeElementAt(0);
			if (this.messages.size() > 0) 
			{
				this.resetX = -Fonts.detail.stringWidth((String)this.messages.elementAt(0));
			} 
			else 
			{
				GameCanvas.effects.removeElement(this);
			}
		}

	}
	
	@Override
    public final void show() {
		for (int i = 0; i < GameCanvas.effects.size(); ++i) {
			// This also matches this instance if it is already listed, so a second show adds
			// nothing.
			if (GameCanvas.effects.elementAt(i) instanceof MarqueeMessage) {
				return;
			}
		}

		super.show();
	}
	
	@Override
    public final void paint(Graphics g) 
	{
		String message = (String)this.messages.elementAt(0);
		// The text sits lower on GameScreen, at y 20 instead of 2.
		if (GameCanvas.cScreen != GameScreen.instance)
		{
			Fonts.detail.drawString(g, message, 10 + this.offsetX, 2, Fonts.LEFT);
		} 
		else 
		{
			Fonts.detail.drawString(g, message, 10 + this.offsetX, 20, Fonts.LEFT);
		}

	}
	
	public final void addMessage(String text) 
	{
		if (messages.size() == 0) resetX = -Fonts.detail.stringWidth(text);
		
		messages.addElement(text);
		if (messages.size() == 1) offsetX = GameCanvas.screenWidth;
	}
}
