/*
 * Shows a centered achievements summary: username with avatar, coins, rank, experience figures,
 * level with signed gain, and a progress bar with hp text. All values come from this screen's
 * public fields and TerrainMidlet.myInfo, which the code expects to be filled in before painting.
 * Input is left to the base update, and tick does nothing.
 */
package game3;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ProfileScreen extends BaseScreen {
    public static ProfileScreen instance;
    public long experience;
    public int experienceGain;
    public long expCurrent;
    public long expNeeded;
    public int hpCurrent;
    public int hpMax;
    public int coins;
    public String rankName;
    public Image avatar;

    public ProfileScreen() {
        rightButton = new MenuItem(Strings.closeLabel(), new ProfileOpenAction());
    }

    @Override
    public final void update() {
        super.update();
    }

    @Override
    public final void paint(Graphics g) {
        Background.draw(g);
        Fonts.titleFont.draw(g, "THÀNH TÍCH", GameCanvas.wdith / 2, 10, 3);
        String username = TerrainMidlet.myInfo.username;
        if (avatar != null) {
            // The avatar sits 20 pixels left of the centered username's left edge, using half the
            // text width.
            g.drawImage(avatar, GameCanvas.wdith / 2 - Fonts.bodyFont.stringWidth(username) / 2 - 20, 41, 0);
        }
        Fonts.bodyFont.draw(g, username, GameCanvas.wdith / 2, 40, 2);
        g.drawImage(BaseScreen.goldIcon, GameCanvas.wdith / 2 - 20, 60, 0);
        Fonts.bodyFont.draw(g, String.valueOf(coins), GameCanvas.wdith / 2 + 3, 62, 0);
        Fonts.bodyFont.draw(g, "(" + rankName + ")", GameCanvas.wdith / 2, 80, 2);
        Fonts.smallFont.draw(g, expCurrent + Strings.itemSuffix() + " - " + expNeeded + Strings.expSuffix(),
                GameCanvas.wdith / 2, 100, 2);
        PlayerInfo info = TerrainMidlet.myInfo;
        // The " +" sign shows only when experienceGain is not negative. Otherwise a
        // single space is used.
        String levelText = "Level " + info.level
                + (experienceGain < 0 ? " " : " +") + experienceGain + "%";
        Fonts.bodyFont.draw(g, levelText, GameCanvas.wdith / 2, 120, 2);
        g.u(1521982);
        // Outer 102x17 frame, then a 100-pixel-wide inner track, then a fill expPercent pixels
        // wide; values 0 to 100 span the track exactly.
        g.l(GameCanvas.wdith / 2 - 50, 145, 102, 17);
        g.u(2378093);
        g.l(GameCanvas.wdith / 2 - 49, 146, 100, 15);
        g.u(16767817);
        g.l(GameCanvas.wdith / 2 - 49, 146, info.expPercent, 15);
        Fonts.bodyFont.draw(g, hpCurrent + "/" + hpMax, GameCanvas.wdith / 2, 145, 2);
        super.paint(g);
    }

    @Override
    public final void tick() {
    }
}
