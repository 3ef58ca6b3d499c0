/*
 * Draws the player's achievement page: the name with an optional avatar, rank and rank title, two
 * exp figures, the level with its bonus, and a progress bar overlaid with win and loss counts. The
 * fields are filled from outside before painting. tick does nothing and updateInput only defers to
 * the base class.
 */
package game2;

import javax.microedition.lcdui.q;
import javax.microedition.lcdui.v;

public final class ProfileScreen extends GameScreen {
    public static ProfileScreen instance;

    public long levelExp;

    public long totalExp;

    public int expBonus;

    public long nextLevelExp;

    public int winCount;

    public int loseCount;

    public v avatarImage;

    public int rank;

    public String rankTitle;

    public ProfileScreen() {
        this.rightCommand = new MenuItem(Strings.closeLabel(), new CloseProfileAction());
    }

    @Override
    public final void updateInput() {
        super.updateInput();
    }

    @Override
    public final void paint(q g) {
        Background.paint(g);
        Fonts.titleFont.drawString(g, "THÀNH TÍCH", GameCanvas.wdith / 2, 10, 3);

        // draw username with avatar
        PlayerInfo playerInfo = TerrainMidlet.myInfo;
        String username = playerInfo.name;
        if (this.avatarImage != null) {
            // The avatar is placed 20 px left of where the centred name starts.
            int xText = GameCanvas.wdith / 2 - Fonts.textFont.stringWidth(username) / 2;
            g.d(this.avatarImage, xText - 20, 41, 0);
        }

        Fonts.textFont.drawString(g, username, GameCanvas.wdith / 2, 40, 2);

        // draw rank
        g.d(GameScreen.rankIcon, GameCanvas.wdith / 2 - 20, 60, 0);
        Fonts.textFont.drawString(g, String.valueOf(this.rank), GameCanvas.wdith / 2 + 3, 62, 0);
        Fonts.textFont.drawString(g, "(" + this.rankTitle + ")", GameCanvas.wdith / 2, 80, 2);

        String exLabel = Strings.coinUnit();
        Fonts.smallFont.drawString(g, this.totalExp + exLabel + " - " + this.nextLevelExp + Strings.gemUnit(),
                GameCanvas.wdith / 2, 100, 2);

        // draw level
        String levelText = "Level " + playerInfo.level + (this.expBonus >= 0 ? " +" : " ");
        levelText = levelText + this.expBonus + "%";
        Fonts.textFont.drawString(g, levelText, GameCanvas.wdith / 2, 120, 2);

        // draw progress bar
        g.u(0x17393E);
        g.l(GameCanvas.wdith / 2 - 50, 145, 102, 17);
        g.u(0x24496D);
        g.l(GameCanvas.wdith / 2 - 49, 146, 100, 15);
        g.u(0xFFDB49);
        // progress is used directly as the fill width in pixels over a 100 px track, so 100 fills
        // it completely.
        int width = playerInfo.progress;
        g.l(GameCanvas.wdith / 2 - 49, 146, width, 15);
        Fonts.textFont.drawString(g, this.winCount + "/" + this.loseCount, GameCanvas.wdith / 2, 145, 2);

        super.paint(g);
    }

    @Override
    public final void tick() {
    }

}
