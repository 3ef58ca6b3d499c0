/*
 * Floating text popup, optionally with an item icon, that starts centred 50 pixels above the
 * screen bottom and, while visible, rises 2 pixels per update. After 80 updates it removes itself
 * from the gameplay popups list.
 */
package game3;

import javax.microedition.lcdui.Graphics;

public final class Particle {
	private String text;
	private Item item;
	private int x;
	private int y;
	private int frames = 0;
	/**
	 * Starts false; nothing moves or draws until it is set.
	 */
	public boolean visible;

	public Particle(String text, Item item) {
		this.text = text;
		this.item = item;
		this.x = GameCanvas.wdith / 2;
		this.y = (GameCanvas.hieght - 50);
	}

	public final void update() {
		if (this.visible) {
			this.frames += 1;

			this.y -= 2;
			// At this point it has risen 160 pixels from its start.
			if (this.frames == 80) {
				this.frames = 0;

				GameplayScreen.instance.popups.removeElement(this);
			}
		}
	}

	public final void draw(Graphics g) {
		if (this.visible) {
			if (this.item == null) {
				// Screen coordinates are shifted by the camera offset so the popup stays fixed on
				// screen.
				Fonts.large.drawString(g, this.text, this.x + Camera.offsetX,
						this.y + Camera.offsetY, 3);
			}
			if (this.item != null) {
				Fonts.large.drawString(g, this.text, this.x + Camera.offsetX,
						this.y + Camera.offsetY, 3);

				// The icon box sits under the text: frame at y+15, 20 by 20, with the item drawn
				// at y+17 from the screen centre.
				int X = GameCanvas.wdith / 2 + Camera.offsetX;
				int Y = this.y + Camera.offsetY;
				g.setColor(4156571);
				g.m(X - 2, Y + 15, 20, 20, 4, 4);
				g.setColor(16774532);
				g.l(X - 1, Y + 16, 18, 18);

				this.item.paint(g, X, Y + 17, this.item.frame);
			}
		}
	}
}
