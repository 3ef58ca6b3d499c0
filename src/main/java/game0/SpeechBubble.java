package game0;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A bubble shakes until dismissed, spawns an Effect, and then shows its content according to mode.
 */
public final class SpeechBubble {
	/**
	 * Léptet egyet az animációs frame számlálón
	 */

	public final void tick() {
		if (active) {
			++frameTick;
			++animIndex;
			if (animIndex == offsets.length)
				animIndex = 0;
			if (mode != 2) {
				// Modes other than 2 dismiss once ready after more than 15 ticks. Mode 2
				// additionally needs an icon.
				if (frameTick > 15 && ready) {
					active = false;
					dismissed = true;
                    ready = false;
					new Effect(posX, posY + 6, (byte) 1);
				}
			} else if (frameTick > 15 && icon != null && ready) {
				active = false;
				dismissed = true;
                ready = false;
				new Effect(posX, posY + 6, (byte) 1);
			}
		}
	}

	public final void draw(final Graphics g, final int x, final int y) {
		// The position is saved here so tick() spawns its Effect at the last drawn spot, 6 px
		// lower.
		posX = x;
		posY = y;
		if (dismissed) {
			if (mode == 0 || mode == 1)
				Fonts.normal.drawString(g, label, x, y, Fonts.CENTER_OUTLINE);
			if (mode == 3) {
				SlotRenderer.drawSpriteAt(g, animId, x - 8,
						y - 8);
				Fonts.normal.drawString(g, label, x + 8, y + 6, Fonts.CENTER_OUTLINE);
			}
			if (mode == 2 && icon != null) {
				g.drawImage(icon, x, y, 3);
				Fonts.normal.drawString(g, label, x + 8, y + 6, Fonts.CENTER_OUTLINE);
			}
		} else {
			// Before dismissal the bubble shakes by offsets. animIndex starts randomly, so bubbles
			// shake out of step.
			g.drawImage(Mob.bongImage, x + offsets[animIndex], y, 3);
		}
	}
	
	public int id;
	public long animId = -1;
	public Image icon;
	public String label;
	/**
	 * Frame számláló.
	 */
	private int frameTick = 0;
	/**
	 * Az eltolás tömb aktuális indexe.
	 */
	private int animIndex = GameUtil.randomRange(0, 5);
	/**
	 * A megjelenítés módja: 0, 1 - csak szöveg, 2 - kép és szöveg, 3 - ikon és szöveg
	 */
	public int mode;

    /**
     * Aktív-e a megjelenítése
     */
    public boolean active = false;
    /**
     * Igaz, ha a buborék tartalma felfedhető.
     */
    public boolean ready = false;
    /**
     * Ha az animáció befejeződött, akkor igazra változik, ezután a tartalom jelenik meg.
     */
    private boolean dismissed = false;
    /**
     * Vízszintes eltolások a rázkódó animációhoz.
     */
    private int[] offsets = new int[]{-2, 2, -2, 2, -2, 2, 0, 0, 0, 0};
    /**
     * A buborék megjelenítésének koordinátái.
     */
    private int posX;
    private int posY;
}
