/*
 * Draws an achievement page: the player's name with avatar, score, rank title, coins and gems, a
 * level line, and an experience bar with health text over it. Nothing here sets the public fields;
 * render only reads them, update only defers to BaseScreen and tick does nothing.
 */
package game1;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ProfileScreen extends BaseScreen {
	
	public static ProfileScreen instance;

	// fields
	public long currentExp;
	public int expGainPercent;
	public long coins;
    public long gems;
    public int currentHealth, maxHealth;
    public int score;
    public String rankTitle;
    public Image avatar;

    //constructor
	public ProfileScreen() {
		rightCommand = new MenuItem(Strings.textClose(), new ProfileCloseAction());
	}
	
    // update
	@Override
	public final void update() {
		super.update();
		
	}

	// render
	@Override
	public final void render(Graphics g) {
		Background.paint(g);
		FontSet.titleFont.drawString(g, "TH\u00c0NH T\u00cdCH", GameCanvas.wdith/2, 10, 3);
		
		String name = TerrainMidlet.myInfo.name;
		// The avatar is placed 20 pixels left of where the centred name begins, which is found
		// from half the name's width.
		if (this.avatar != null) g.d(this.avatar, GameCanvas.wdith/2-FontSet.textFont.getWidth(name)/2-20, 41, 0);
		FontSet.textFont.drawString(g, name, GameCanvas.wdith/2, 40, 2);
		g.d(BaseScreen.scoreIcon, GameCanvas.wdith/2 - 20, 60, 0);
		FontSet.textFont.drawString(g, String.valueOf(this.score), GameCanvas.wdith/2+3, 62, 0);
		
		FontSet.textFont.drawString(g, "("+this.rankTitle+")", GameCanvas.wdith/2, 80, 2);
		
		FontSet.labelFont.drawString(g,
				this.coins + Strings.textCoinUnit() + " - " + this.gems + Strings.textGemUnit(),
				GameCanvas.wdith / 2, 100, 2);
		
		PlayerInfo m = TerrainMidlet.myInfo;
		// A "+" is added only when expGainPercent is not negative; a negative percent
		// prints its own minus sign. Example: gain 5 shows "Level N +5%".
		FontSet.textFont.drawString(g, 
				"Level "+m.level+(this.expGainPercent<0?" ":" +")+this.expGainPercent+"%",
				GameCanvas.wdith / 2, 120, 2);
		
		// progress bar: border, track, fill
		g.u(0x17393E);
		// The border is 102 by 17 and the track is 100 by 15, inset by one pixel, so m.expBarWidth
		// stays inside the track only for values from 0 to 100.
		g.l(GameCanvas.wdith/2 - 50, 145, 102, 17);
		g.u(0x24496D);
		g.l(GameCanvas.wdith/2 - 49, 146, 100, 15);
		g.u(0xFFDB49);
		g.l(GameCanvas.wdith/2 - 49, 146, m.expBarWidth, 15);
		// The health figures are drawn at the bar's top edge, over the bar.
		FontSet.textFont.drawString(g, this.currentHealth + "/" + this.maxHealth, GameCanvas.wdith / 2,
                145, 2);

		super.render(g);
	}
	
	// tick
	@Override
	public final void tick() {}
	
}
