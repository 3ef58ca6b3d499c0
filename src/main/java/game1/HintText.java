/*
 * Text that rises 2 pixels per update and removes itself from the scene's hint list after 80
 * updates, optionally drawing an item in a framed box beneath it. Nothing moves, expires or draws
 * until a caller sets visible.
 */
package game1;

import javax.microedition.lcdui.Graphics;

public final class HintText { public boolean visible; private int ticks = 0; private String text; private ItemStats item; private int x; private int y;

	public HintText(String text, ItemStats item) {
		this.text = text;
		this.item = item;
		x = GameCanvas.wdith / 2;
		// Starts centered horizontally, 50 pixels above the bottom edge; over its 80 updates it
		// climbs 160 pixels.
		y = GameCanvas.hieght - 50;
	}

	public final void update() {
		if (visible) {
			ticks++;
			y -= 2;
			// Floats upwards and is removed after 80 updates
			if (ticks == 80) {
				ticks = 0;
				GameScene.instance.hints.removeElement(this);
			}
		}
	}

	public final void paint(Graphics g) {
		if (visible) {
			if (item == null) {
				FontSet.hint.drawText(g, text, x + Camera.offsetX, y + Camera.offsetY, 3);
			}
			if (item != null) {
				FontSet.hint.drawText(g, text, x + Camera.offsetX, y + Camera.offsetY, 3);
				int itemX = GameCanvas.wdith / 2 + Camera.offsetX;
				int itemY = y + Camera.offsetY;
				g.setColor(4156571);
				g.fillRoundRect(itemX - 2, itemY + 15, 20, 20, 4, 4);
				g.setColor(16774532);
				g.fillRect(itemX - 1, itemY + 16, 18, 18);
				ItemStats shown = item;
				shown.drawItem(g, itemX, itemY + 17, shown.frame);
			}
		}
	}
}
