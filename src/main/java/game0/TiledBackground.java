/*
 * Tiles the tile image over a rectangle in 120x40 steps, clipped to both the rectangle and the
 * current clip. It puts the old clip back afterwards and draws nothing when the two do not
 * overlap.
 */
package game0;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class TiledBackground {
	private static Image tile=GameScreen.transparentImage;

	public static void fillTiled(Graphics g, int x, int y, int w, int h) {
		int clipX=g.getClipX();
		int clipY=g.getClipY();
		int clipW=g.getClipWidth();
		int clipH=g.getClipHeight();
		int drawX=Math.max(x, clipX);
		int drawY=Math.max(y, clipY);
		int drawW=Math.min(x+w, clipX+clipW)-drawX;
		int drawH=Math.min(y+h, clipY+clipH)-drawY;
		if(drawW<=0||drawH<=0) return;
		g.setClip(drawX, drawY, drawW, drawH);
		// One extra column and row cover any partial tile. A width of 250 draws 3 columns.
		for(int col=0; col<(w/120)+1; col++) {
			for(int row=0; row<(h/40)+1; row++) {
				g.drawImage(tile, col*120+x, row*40+y, 0);
			}
		}
		g.setClip(clipX, clipY, clipW, clipH);
	}
}
