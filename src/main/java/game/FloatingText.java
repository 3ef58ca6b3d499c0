/*
 * A popup label, with an optional item in a framed box beneath it, that starts 50 pixels above the
 * screen bottom while visible and removes itself from DataRegistry's list after 80 ticks.
 */
package game;

import javax.microedition.lcdui.Graphics;

//text (plus item)
public final class FloatingText {
	
	private ItemData item;
	private String label;
	private int centerX;
	private int baseY;
	private int frame = 0;
	public boolean visible;
	
	public FloatingText(String text, ItemData item) {
		super();
		this.label = text;
		this.item = item;
		this.centerX = GameCanvas.wdith / 2;
		this.baseY = GameCanvas.hieght -50;
	}
	
	/**
	 * Rises 2 pixels per tick, so over its 80-tick life the label climbs 160 pixels before
	 * removal.
	 */
	public final void tick() {
		if (this.visible) {
			frame++;
			baseY -= 2;
			if (frame == 80) {
				frame = 0;
				DataRegistry.instance.floatingTexts.removeElement(this);
			}
		}
	}
	
	public final void draw(Graphics gc) {
		if (this.visible) {
			if (item == null) {
				Fonts.popup.drawString(gc, label, centerX + Flags.offsetX, baseY + Flags.offsetY, 3);
			}
			//box
			if (item != null) {
				Fonts.popup.drawString(gc, label, centerX + Flags.offsetX, baseY + Flags.offsetY, 3);
				// The constants 8 - 22 + 14 add up to zero, so the box x is the screen centre plus
				// offsetX.
				int x = GameCanvas.wdith / 2 + Flags.offsetX + 8 - 22 + 14;
				int y = baseY + Flags.offsetY;
				
				gc.setColor(0x3f6c9b);
				// The 20x20 frame sits 15 below the label, and the 18x18 fill leaves a 1-pixel
				// border; the item is drawn 2 pixels below the frame's top edge.
				gc.fillRoundRect(x - 2, y + 15, 20, 20, 4, 4);
				gc.setColor(0xfff584);
				gc.fillRect(x - 2 + 1, y + 16, 20 - 2, 20 - 2);
				item.drawItem(gc, x, y + 17, item.style);
				
			}
		}
	}
}
