package game0;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The player's five stats: the icon sheet (16x16 icons stacked, one per stat), the stat line
 * drawn under the room, and the stat-point panel of the own profile (ProfileScreen). Up and down
 * there pick a stat, and run() asks for its points: each OK adds them (an empty entry adds one)
 * through StatPointInputAction into statPoints and statCosts, dirtyFlags marks the stats changed
 * since the last send and states tells which stats can still take points; ResetCountersAction
 * sends the points and starts again.
 */
public final class GameScreen2 implements Action {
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

   /** Opens the points entry for the selected stat; Cancel closes it. */
   public final void run() {
      GameCanvas.fromInput.open(Strings.addPointsLabel(), new StatPointInputAction(this), new CloseAndClearAction(this), 1);
      GameCanvas.inputSystem = GameCanvas.fromInput;
   }

   /** The panel from x, y: one row a stat (icon, value, points added), the selected one marked, then the points left. */
   public final void paint(Graphics g, int x, int y) {
      PlayerData pd = TerrainMidlet.myInfo;
      for (int i = 0; i < 5; ++i) {
         int rowY = y + i * 18;
         if (i == selectedStat) {
            g.setColor(0x24496d);
            g.fillRect(x - 4, rowY - 1, 100, 18);
         }
         g.drawRegion(iconSheet, 0, i << 4, 16, 16, 0, x, rowY, 0);
         Fonts.textFont.drawString(g, pd.baseValues[i] + (statPoints[i] > 0 ? " +" + statPoints[i] : ""), x + 22, rowY, Fonts.LEFT);
      }
      Fonts.textFont.drawString(g, "\u0110i\u1ec3m: " + pd.deadline, x, y + 92, Fonts.LEFT);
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
