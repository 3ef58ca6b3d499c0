/*
 * Shows a queue of text messages one at a time, each sliding from the right edge to the left by 2
 * pixels per update. When a message has fully left the screen, it is dropped and the next one
 * starts at the right edge. When the queue is empty, the banner removes itself from the canvas
 * overlays. start refuses to add a second banner while one is already showing.
 */
package game;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class ScrollingTextBanner extends Component {
	private int xPos;
	private int endX;
	private Vector messages;

	public ScrollingTextBanner() {
		this.messages = new Vector();
	}

	@Override
	public final void update() {
		this.xPos -= 2;
		// endX is minus the message width, so the switch happens only after the whole text has
		// passed the left edge.
		if (this.xPos < this.endX) {
			this.xPos = GameCanvas.wdith;
			this.messages.removeElementAt(0);
			if (this.messages.size() <= 0) {
				GameCanvas.overlays.removeElement(this);
				return;
			}
			this.endX = -Fonts.normal.stringWidth((String) this.messages.elementAt(0));
		}
	}

	/**
	 * Only one banner may be in the overlays at once; if one is already there, this call does
	 * nothing.
	 */
	@Override
	public final void start() {
		for (int i = 0; i < GameCanvas.overlays.size(); ++i) {
			if (GameCanvas.overlays.elementAt(i) instanceof ScrollingTextBanner) {
				return;
			}
		}
		super.start();
	}

	@Override
	public final void paint(Graphics graphics) {
		String text = (String) this.messages.elementAt(0);
		Fonts font;
		int x;
		int y;
		if (GameCanvas.cScreen != DataRegistry.instance) {
			font = Fonts.text;
			x = this.xPos + 10;
			y = 2;
		} else {
			font = Fonts.text;
			x = this.xPos + 10;
			y = 20;
		}
		font.drawString(graphics, text, x, y, 0);
	}

	/**
	 * Only the first queued message sets the end position and the start position. Messages added
	 * later wait until update moves them up.
	 */
	public final void addMessage(final String text) {
		if (this.messages.size() == 0) {
			this.endX = -Fonts.normal.stringWidth(text);
		}
		this.messages.addElement(text);
		if (this.messages.size() == 1) {
			this.xPos = GameCanvas.wdith;
		}
	}
}
