/*
 * Paints an achievements page from this screen's public fields and TerrainMidlet.myInfo. tick does
 * nothing and input is left to BaseScreen, so the page changes only when those values change.
 */
package game;

import javax.microedition.lcdui.q;
import javax.microedition.lcdui.v;

public final class PlayerInfoScreen extends BaseScreen {
   public static PlayerInfoScreen instance;
   public long kills;
   public long deaths;
   public String rankTitle;
   public int rank;
   public long levelExp;
   public int pendingExp;
   public int hp;
   public int maxHp;
   public v avatarImage;

   public PlayerInfoScreen() {
      this.rightCommand = new MenuCommand(Strings.closeLabel(), new CloseInfoAction());
   }

   @Override
   public final void handleInput() {
      super.handleInput();
   }

   @Override
   public final void paint(q graphics) {
      ScreenBackground.draw(graphics);
      Fonts.titleFont.drawString(graphics, "TH\u00c0NH T\u00cdCH", GameCanvas.wdith / 2, 10, 3);
      String name = TerrainMidlet.myInfo.username;
      if(this.avatarImage != null) {
         // The avatar's x is half the screen minus half the name's width minus 20, which puts it
         // 20 pixels before a name span centered on the screen.
         graphics.d(this.avatarImage, GameCanvas.wdith / 2 - Fonts.textFont.stringWidth(name) / 2 - 20, 41, 0);
      }

      Fonts.textFont.drawString(graphics, name, GameCanvas.wdith / 2, 40, 2);
      graphics.d(rankIcon, GameCanvas.wdith / 2 - 20, 60, 0);
      Fonts.textFont.drawString(graphics, String.valueOf(this.rank), GameCanvas.wdith / 2 + 3, 62, 0);
      Fonts.textFont.drawString(graphics, "(" + this.rankTitle + ")", GameCanvas.wdith / 2, 80, 2);
      Fonts.infoFont.drawString(graphics, this.kills + Strings.primaryCurrency() + " - " + this.deaths + Strings.secondaryCurrency(), GameCanvas.wdith / 2, 100, 2);
      PlayerInfo info = TerrainMidlet.myInfo;
      // Prints " +" before pendingExp unless pendingExp is negative, in which case only
      // a space is printed.
      Fonts.textFont.drawString(graphics, "Level " + info.level + (this.pendingExp < 0?" ":" +") + this.pendingExp + "%", GameCanvas.wdith / 2, 120, 2);
      graphics.u(1521982);
      // The bar is a 102x17 frame, then a 100x15 track inset by one pixel, then a fill whose width
      // is expPercent, so values 0..100 map straight to pixels. hp/maxHp is drawn over the bar.
      graphics.l(GameCanvas.wdith / 2 - 50, 145, 102, 17);
      graphics.u(2378093);
      graphics.l(GameCanvas.wdith / 2 - 49, 146, 100, 15);
      graphics.u(16767817);
      graphics.l(GameCanvas.wdith / 2 - 49, 146, info.expPercent, 15);
      Fonts.textFont.drawString(graphics, this.hp + "/" + this.maxHp, GameCanvas.wdith / 2, 145, 2);
      super.paint(graphics);
   }

   @Override
   public final void tick() {
   }
}
