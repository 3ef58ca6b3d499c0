/*
 * Draws an achievement page from fields set from outside this class and from TerrainMidlet.myInfo,
 * with a single back button. update and tick add nothing of their own.
 */
package game4;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ProfileScreen extends BaseScreen {

    public static ProfileScreen instance;

    public int score, currentValue, maxValue, expDelta;
    public long baseExp, currentExp, nextExp;
    public String title;
    public Image avatarImage;

    public ProfileScreen() {
        Callback callback = new ProfileBackAction();
        this.rightButton = new MenuItem2(Strings.backLabel(), callback);
    }

    @Override
    public final void update() {
        super.update();
    }

    @Override
    public final void paint(Graphics g) {
        Backdrop.paint(g);
        TextRenderer gFont = TextRenderer.titleFont;
        gFont.drawString(g, "THÀNH TÍCH", GameCanvas.wdith / 2, 10, 3);
        String username = TerrainMidlet.myInfo.name;

        if (this.avatarImage != null) {
            // The avatar sits 20 pixels left of where the centred username starts, because its x
            // is half the name's width left of centre.
            g.drawImage(this.avatarImage, GameCanvas.wdith / 2 - TextRenderer.normalFont.stringWidth(username) / 2 - 20, 41, 0);
        }

        TextRenderer floatFont = TextRenderer.normalFont;
        floatFont.drawString(g, username, GameCanvas.wdith / 2, 40, 2);
        g.drawImage(BaseScreen.actionIcon, GameCanvas.wdith / 2 - 20, 60, 0);
        floatFont.drawString(g, "" + this.score, GameCanvas.wdith / 2 + 3, 62, 0);
        floatFont.drawString(g, "(" + this.title + ")", GameCanvas.wdith / 2, 80, 2);
        TextRenderer smallFont = TextRenderer.infoFont;
        smallFont.drawString(g, this.currentExp + Strings.primaryCurrencyName() + " - " + this.nextExp + Strings.secondaryCurrencyName(), GameCanvas.wdith / 2, 100, 2);
        PlayerData info = TerrainMidlet.myInfo;
        // A negative expDelta already carries its minus sign, so only values of zero or more get
        // an explicit plus.
        floatFont.drawString(g, "Level " + info.level + (this.expDelta < 0 ? " " : " +") + this.expDelta + "%",
                GameCanvas.wdith / 2, 120, 2);


        g.u(0x17393E);
        g.l(GameCanvas.wdith / 2 - 50, 145, 102, 17);
        g.u(0x24496D);
        g.l(GameCanvas.wdith / 2 - 49, 146, 100, 15);
        g.u(0xFFDB49);
        // This g.l call uses the second call's origin, with info.expBarWidth as its width against
        // 100 for the second call. The value is not bounded here.
        g.l(GameCanvas.wdith / 2 - 49, 146, info.expBarWidth, 15);
        floatFont.drawString(g, this.currentValue + "/" + this.maxValue, GameCanvas.wdith / 2, 145, 2);
        super.paint(g);
    }

    @Override
    public final void tick() {
    }
}
