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
	/** The stat-point panel of the player's own profile; null on the clan's. */
	public GameScreen2 stats;

	public ProfileScreen() {
		rightCommand=new MenuItem2(Strings.profileMenuText(), new ProfileMenuAction());
	}

	/**
	 * Sync calls this with own set when message 99 opens the screen for the player, and with own
	 * clear when message 34 has filled it with the clan's values. The player's own values stand
	 * where the clan's do: the rank caption, cups, xu and lượng, the level and its percent, and
	 * (kept up to date by update) the free stat points of the cap; the stat-point panel and its
	 * keys come with them.
	 */
	public final void setOwn(boolean own) {
		stats=own ? new GameScreen2() : null;
		leftCommand=own ? new MenuItem2(Strings.addPointsLabel(), stats) : null;
		centerCommand=own ? new MenuItem2("L\u01b0u", new ResetCountersAction(stats)) : null;
		if(!own) {
			return;
		}
		PlayerData me=TerrainMidlet.myInfo;
		rank=PlayerData.labels[me.levelIndex];
		score=me.index;
		currentExp=me.gold;
		nextLevelExp=me.cost;
		totalExp=me.time;
		levelPercent=me.tier;
	}

	@Override
	public final void update() {
		super.update();
		if(stats!=null) {
			currentHp=(int)TerrainMidlet.myInfo.deadline;
			maxHp=TerrainMidlet.myInfo.maxPoints;
		}
		if(stats!=null&&(GameCanvas.inputKey[8]||GameCanvas.inputKey[2])) {
			stats.selectedStat=(stats.selectedStat+(GameCanvas.inputKey[8] ? 1 : 4))%5;
			GameCanvas.inputKey[8]=GameCanvas.inputKey[2]=false;
		}
	}

	@Override
	public final void paint(Graphics g) {
		Background.draw(g);
		Fonts.titleFont.drawString(g, "TH\u00C0NH T\u00CDCH", GameCanvas.screenWidth/2, 10, Fonts.CENTER_OUTLINE);
		String username=TerrainMidlet.myInfo.name;
		if(avatar!=null) {
			// Places the avatar 20 px left of the centred name's left edge.
			g.drawImage(avatar, GameCanvas.screenWidth/2-Fonts.textFont.stringWidth(username)/2-20, 41, 0);
		}
		Fonts.textFont.drawString(g, username, GameCanvas.screenWidth/2, 40, Fonts.CENTER);
		g.drawImage(GameScreen.quanHamImage, GameCanvas.screenWidth/2-20, 60, 0);
		Fonts.textFont.drawString(g, String.valueOf(score), GameCanvas.screenWidth/2+3, 62, Fonts.LEFT);
		Fonts.textFont.drawString(g, "("+rank+")", GameCanvas.screenWidth/2, 80, Fonts.CENTER);
		Fonts.infoFont.drawString(g, currentExp+Strings.coinText()+" - "+nextLevelExp+Strings.goldText(), GameCanvas.screenWidth/2, 100, Fonts.CENTER);
		// Writes " +" before the percent unless levelPercent is negative.
		String levelText="Level "+totalExp+(levelPercent<0?" ":" +")+levelPercent+"%";
		Fonts.textFont.drawString(g, levelText, GameCanvas.screenWidth/2, 120, Fonts.CENTER);
		g.setColor(0x17393e);
		// A 102x17 border goes around a 100x15 track. The fill below uses the level percent as its
		// width.
		g.fillRect(GameCanvas.screenWidth/2-50, 145, 102, 17);
		g.setColor(0x24496d);
		g.fillRect(GameCanvas.screenWidth/2-49, 146, 100, 15);
		g.setColor(0xffdb49);
		g.fillRect(GameCanvas.screenWidth/2-49, 146, levelPercent, 15);
		Fonts.textFont.drawString(g, currentHp+"/"+maxHp, GameCanvas.screenWidth/2, 145, Fonts.CENTER);
		if(stats!=null) {
			stats.paint(g, GameCanvas.screenWidth/2-40, 170);
		}
		super.paint(g);
	}

	@Override
	public final void tick() {
	}
}
