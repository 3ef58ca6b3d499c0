package game0;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ProfileScreen extends BaseScreen {
	public static ProfileScreen instance;

	public Image avatar;
	public String rank;
	public int score;
	public long totalExp;
	public int levelPercent;
	public long currentExp;
	public long nextLevelExp;
	public int currentHp;
	public int maxHp;

	public ProfileScreen() {
		rightCommand=new MenuItem2(Strings.profileMenuText(), new ProfileMenuAction());
	}

	@Override
	public final void update() {
		super.update();
	}

	@Override
	public final void paint(Graphics g) {
		Background.draw(g);
		Fonts.titleFont.drawString(g, "TH\u00C0NH T\u00CDCH", GameCanvas.wdith/2, 10, 3);
		String username=TerrainMidlet.myInfo.name;
		if(avatar!=null) {
			// Places the avatar 20 px left of the centred name's left edge.
			g.drawImage(avatar, GameCanvas.wdith/2-Fonts.textFont.stringWidth(username)/2-20, 41, 0);
		}
		Fonts.textFont.drawString(g, username, GameCanvas.wdith/2, 40, 2);
		g.drawImage(GameScreen.quanHamImage, GameCanvas.wdith/2-20, 60, 0);
		Fonts.textFont.drawString(g, String.valueOf(score), GameCanvas.wdith/2+3, 62, 0);
		Fonts.textFont.drawString(g, "("+rank+")", GameCanvas.wdith/2, 80, 2);
		Fonts.infoFont.drawString(g, currentExp+Strings.coinText()+" - "+nextLevelExp+Strings.goldText(), GameCanvas.wdith/2, 100, 2);
		PlayerData pd=TerrainMidlet.myInfo;
		// Writes " +" before the percent unless totalExp+levelPercent is negative.
		String levelText="Level "+pd.time+(totalExp+levelPercent<0?" ":" +")+levelPercent+"%";
		Fonts.textFont.drawString(g, levelText, GameCanvas.wdith/2, 120, 2);
		g.u(0x17393e);
		// A 102x17 border goes around a 100x15 track. The fill below uses the level percent (tier) as its
		// width.
		g.l(GameCanvas.wdith/2-50, 145, 102, 17);
		g.u(0x24496d);
		g.l(GameCanvas.wdith/2-49, 146, 100, 15);
		g.u(0xffdb49);
		g.l(GameCanvas.wdith/2-49, 146, pd.tier, 15);
		Fonts.textFont.drawString(g, currentHp+"/"+maxHp, GameCanvas.wdith/2, 145, 2);
		super.paint(g);
	}

	@Override
	public final void tick() {
	}
}
