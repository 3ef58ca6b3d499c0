/*
 * Describes inventory items and draws their 16x16 icons from one vertical sprite sheet, where icon
 * n sits at y (n + 2) * 16. Each instance takes its label, price and power from static tables
 * indexed by its type, so type must be a valid index into all three. drawGrid lays out icons and
 * their counts in a wrapping grid, while drawSmallIcon and drawIcon each draw a single icon.
 */
package game1;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ItemSprite {
   public static final String[] names = Strings.itemNames();
   private static int spacing = 2;
   public static int columns = 4;
   private static byte[] powers = {2, 2, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, -1, -1, -1, -1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1,
           1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1};
   private static byte[] prices = {1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1,
           1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1};
   /**
    * Read once when the class initializes, so the sheet reflects itemIcon at that moment only.
    */
   private static Image sheet = GameScene.itemIcon;
   public byte type;
   public int count;
   public byte level;
   public byte rarity;
   public int gridX;
   public int gridY;
   public String label;
   public byte price;
   public byte power;
   public boolean locked;
   public boolean owned;

   public ItemSprite(byte type, int count, int gridX, int gridY) {
      this.type = type;
      this.count = count;
      this.level = 0;
      this.rarity = 0;
      this.gridX = gridX;
      this.gridY = gridY;
      this.label = names[type];
      this.price = prices[type];
      this.power = powers[type];
      this.locked = false;
      // Types 0 and 1 start owned with count forced to 0; types 12 to 15, whose power entries are
      // -1, start locked.
      switch(type) {
         case 0:
         case 1:
            this.owned = true;
            this.count = 0;
            break;
         case 12:
            this.locked = true;
            break;
         case 13:
            this.locked = true;
            break;
         case 14:
            this.locked = true;
            break;
         case 15:
            this.locked = true;
      }

   }

   public static void drawGrid(Graphics g, int[] icons, int selected, int x, int y, boolean wide, byte[] counts) {
      // Cell pitch is spacing + 16 + gap, which is 18 px normally and 40 px when wide, so column 2
      // of a wide grid starts at x + 80.
      byte gap = (byte)(wide?22:0);
      int column = 0;
      int row = 0;

      for(int i = 0; i < icons.length; ++i) {
         int cellX = x + (spacing + 16 + gap) * column;
         int cellY = y + (spacing + 16 + gap) * row;
         if(selected >= 0 && i == selected) {
            // The highlight alternates colors with gameTick: ticks whose remainder mod 5 is 3 or 4
            // use the first color.
            g.setColor(GameCanvas.gameTick % 5 > 2?16776960:16711680);
            g.fillRect(cellX - spacing / 2, cellY - spacing / 2, spacing + 16, spacing + 16);
         }

         try {
            // Operator precedence gives (icons[i] + 2) << 4, so icon 0 is cut from y 32.
            g.drawRegion(sheet, 0, icons[i] + 2 << 4, 16, 16, 0, cellX, cellY, 0);
         } catch (Exception e) {
            g.fillRect(cellX, cellY, 16, 16);
         }

         ++column;
         // Rows wrap after columns cells, which is 4 by default.
         if(column > columns - 1) {
            column = 0;
            ++row;
         }
      }

      column = 0;
      row = 0;

      // A second pass draws counts after all icons, so text that runs past its cell is drawn above
      // neighbouring icons; a counts array shorter than icons throws inside the try and that cell
      // gets no number.
      for(int i = 0; i < icons.length; ++i) {
         int cellX = x + (spacing + 16 + gap) * column;
         BaseScreen screen = GameCanvas.cScreen;
         GameScene scene = GameScene.instance;

         try {
            int cellY = y + (spacing + 16 + gap) * row;
            byte amount = counts[i];
            // a count of 100 is drawn as blank
            String text = amount == 100?"":String.valueOf(amount);
            FontSet font = FontSet.numbers;
            cellX += 12;
            font.drawString(g, text, cellX, cellY + 12, 0);
         } catch (Exception e) {
            ;
         }

         ++column;
         if(column > columns - 1) {
            column = 0;
            ++row;
         }
      }

   }

   public static void drawSmallIcon(Graphics g, long icon, int x, int y) {
      try {
         // Anchor 3 centers the icon on (x + 8, y + 8), filling the same 16x16 box that starts at
         // (x, y).
         g.drawRegion(sheet, 0, (int)(icon + 2L) << 4, 16, 16, 0, x + 8, y + 8, 3);
      } catch (Exception e) {
         g.setColor(16777215);
         g.fillRect(x, y, 16, 16);
      }

   }

   public final void drawIcon(Graphics g, int x, int y) {
      try {
         g.drawRegion(sheet, 0, this.type + 2 << 4, 16, 16, 0, x, y, 0);
      } catch (Exception e) {
         g.setColor(16777215);
         g.fillRect(x, y, 16, 16);
      }

   }
}
