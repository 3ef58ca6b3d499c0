/*
 * Overlay that draws a counter badge near the top-right corner: a rounded frame, an inner box, the
 * first scene message image and the count beside it.
 */
package game1;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MiniMapPanel
	extends Overlay
{
	public static Image[] images;
	public int count;

	public MiniMapPanel() {
		if (images == null) {
			images = new Image[2];
		}
		images[0] = GameScene.msgImgs[0];
		images[1] = GameScene.msgImgs[1];
	}

	@Override
	public final void update() {
	}

	@Override
	public final void paint(Graphics g) {
		// Undoes the current translation so the badge is placed in screen coordinates.
		g.translate(-g.getTranslateX(), -g.getTranslateY());
		g.setClip(0, 0, GameCanvas.wdith, GameCanvas.hieght);
		g.setColor(14279153);
		g.fillRoundRect(GameCanvas.wdith - 60, 5, 34, 20, 6, 6);
		g.setColor(4682453);
		g.fillRect(GameCanvas.wdith - 58, 7, 30, 16);
		g.drawImage(images[0], GameCanvas.wdith - 56, 9, 0);
		FontSet.small.drawText(g, String.valueOf(count), GameCanvas.wdith - 32, 9, 2);
	}
}
