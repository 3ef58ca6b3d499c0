/*
 * Draws a counter badge near the top-right corner: a rounded light box with a darker inner fill,
 * the first shared icon at its left, and the count as text.
 */
package game;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class CounterPanel extends Component {
	
	public int count;
	public static Image[] icons;
	
	public CounterPanel() {
		// icons is static and shared by every panel, and each construction reloads both slots from
		// DataRegistry.msgImages.
		if (icons == null) {
			icons = new Image[2];
		}
		icons[0] = DataRegistry.msgImages[0];
		icons[1] = DataRegistry.msgImages[1];
	}
	
	@Override
	public final void update() {
		
	}

	@Override
	public final void paint(final Graphics gg) {
		
		// Cancels any translation left by the caller, so the badge is placed in absolute screen
		// coordinates.
		gg.translate(-gg.getTranslateX(), -gg.getTranslateY());
		gg.setClip(0, 0, GameCanvas.wdith, GameCanvas.hieght);
		
		gg.setColor(0xd9e1f1);
		// The box spans x from width-60 to width-26 and y from 5 to 25; on a 240-wide screen that
		// is 180 to 214.
		gg.fillRoundRect(GameCanvas.wdith - 60, 5, 34, 20, 6, 6);
		
		gg.setColor(0x4772d5);
		
		gg.fillRect(GameCanvas.wdith - 60 + 2, 5 + 2, 34 - 4, 20 - 4);
		
		gg.drawImage(icons[0], GameCanvas.wdith - 60 + 4, 5 + 4, 0);
		
		Fonts.counter.drawString(gg, "" + count, GameCanvas.wdith - 32, 5+4, 2);
		
	}
}
