package game0;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The player's five stats: the icon sheet (16x16 icons stacked, one per stat), the stat line
 * drawn under the room, and the state of a stat-point panel. While the panel is open, points go
 * one stat at a time (StatPointInputAction) into statPoints and statCosts, dirtyFlags marks the
 * stats changed since the last send and states tells which stats can still take points;
 * ResetCountersAction sends the points and starts again.
 */
public final class GameScreen2 {
   public static Image iconSheet;

   public int selectedStat;
   public int[] statPoints = new int[5];
   public short[] statCosts = new short[5];
   public int[] dirtyFlags = new int[5];
   public int[] states = new int[5];
   /** Points the player still has to spend. */
   private long points;
   /** Set once the panel's request has gone to the server. */
   private boolean busy;

   static {
      try {
         iconSheet = Image.createImage("/ui/stats.png");
      } catch (Exception e) {
         e.printStackTrace();
      }
   }

   /** The points added to each stat, as sent to the server. */
   static int[] getValues(GameScreen2 panel) {
      return panel.statPoints;
   }

   static void setPoints(GameScreen2 panel, long points) {
      panel.points = points;
   }

   public final void setBusy() {
      this.busy = true;
   }

   /** The player's stats in a row from x: each icon followed by its value. */
   public static void drawStats(Graphics g, int x, int y) {
      int[] stats = TerrainMidlet.myInfo.stats;
      for (int i = 0; i < 5; ++i) {
         int cellX = x + i * 30;
         g.drawRegion(iconSheet, 0, i << 4, 16, 16, 0, cellX, y, 0);
         Fonts.fontSmall.drawString(g, String.valueOf(stats[i]), cellX + 17, y + 2, Fonts.LEFT);
      }
   }
}
