/*
 * A bubble that shakes sideways until it is dismissed, then pops into a label. tick advances two
 * counters while visible. After more than 15 frames with a dismiss request, it hides the bubble,
 * marks it popped and spawns an Effect at the last painted position. paint stores that position
 * and draws either the shaking bubble image or, once popped, the label for its type.
 */
package game3;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SpeechBubble {

	public int id;

	public String text;

	public Image icon;

	public int type;

	private int x;

	private int y;

	public long timestamp = -1;

	private int frameIndex = 0;

	/**
	 * Random starting index into offsets, so bubbles made together shake out of step.
	 */
	private int animFrame = GameUtil.randomRange(0, 5);

	public boolean visible = false;

	public boolean dismissRequested = false;

	private boolean popped = false;

	/**
	 * Horizontal shake per frame: six alternating -2/+2 frames, then four still frames, repeating.
	 */
	private int[] offsets = new int[] { -2, 2, -2, 2, -2, 2, 0, 0, 0, 0 };

	public final void tick() {
		if (!visible) {
			return;
		}

		++frameIndex;
		++animFrame;
		// Wraps the shake index to 0 after the tenth offset.
		if (animFrame == offsets.length)
			animFrame = 0;
		if (type != 2) {

			if (frameIndex > 15 && dismissRequested) {
				visible = false;
				popped = true;
				dismissRequested = false;

				// Uses the x and y stored by the last paint, so the effect appears where the
				// bubble was last drawn.
				new Effect(x, y + 6, (byte) 1);
			}
		} else {
			// Type 2 may only pop once an icon is set; without one it stays a bubble even when
			// dismissed.
			if (frameIndex > 15 && icon != null && dismissRequested) {
				visible = false;
				popped = true;
				dismissRequested = false;

				new Effect(x, y + 6, (byte) 1);
			}
		}
	}

	public final void paint(Graphics gfx, int x, int y) {
		this.x = x;
		this.y = y;
		// Popped labels: types 0 and 1 draw text only, type 3 draws a GameIcon plus text, and type
		// 2 draws its icon plus text. Any other type draws nothing.
		if (popped) {
			if (type == 0 || type == 1) {
				Fonts.normal.drawString(gfx, text, x, y, 3);
			}
			if (type == 3) {
				GameIcon.draw(gfx, timestamp, x - 8, y - 8);
				Fonts.normal.drawString(gfx, text, x + 8, y + 6, 3);
			}
			if (type == 2) {
				if (icon != null) {
					gfx.drawImage(icon, x, y, 3);
					Fonts.normal.drawString(gfx, text, x + 8, y + 6, 3);
				}
			}

		} else {
			gfx.drawImage(ItemObject.bubbleImage, x + offsets[animFrame], y, 3);
		}
	}
}
