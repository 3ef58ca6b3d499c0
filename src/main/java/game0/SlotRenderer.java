/*
 * Holds one item slot and draws item icons. The constructor fills the label, tier and power from
 * static tables indexed by the item type. The static drawing methods cut 16 px icons from one
 * strip image, where icon n starts at y = (n + 2) * 16. drawGrid lays a set of icons out row by
 * row in columns, highlights the selected one and then overlays per-icon counts. iconImage is
 * captured once when the class initializes, so every later draw uses that image.
 */
package game0;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SlotRenderer {
   public static final String[] names = Strings.slotNames();
   private static int padding = 2;
   public static int columns = 4;
   /**
    * Types 12 to 15 get power -1 here, matching the types the constructor marks lockedShown.
    */
   private static byte[] sizes = new byte[]{2, 2, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, -1, -1, -1, -1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1};
   private static byte[] weights = new byte[]{1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1};
   private static Image iconImage;
   public byte type;
   public int value;
   public byte slot;
   public byte flag;
   public int priceMoney;
   public int priceGold;
   public String label;
   public byte tier;
   public byte power;
   public boolean lockedShown;
   public boolean isWild;

   /**
    * type must be a valid index into names, weights and sizes, or the constructor throws
    * ArrayIndexOutOfBoundsException.
    */
   public SlotRenderer(byte type, int value, int priceMoney, int priceGold) {
      this.type = type;
      this.value = value;
      this.slot = 0;
      this.flag = 0;
      this.priceMoney = priceMoney;
      this.priceGold = priceGold;
      this.label = names[type];
      this.tier = weights[type];
      this.power = sizes[type];
      this.lockedShown = false;
      // Types 0 and 1 are wild, and their value is forced to 0 whatever was passed in.
      if (type == 0 || type == 1) {
         this.isWild = true;
         this.value = 0;
      }

      switch(type) {
      case 12:
      case 13:
      case 14:
      case 15:
         this.lockedShown = true;
         return;
      default:
      }
   }

   public static void drawGrid(Graphics graphics, int[] icons, int selected, int left, int top, boolean wide, byte[] counts) {
      // wide adds 22 px to each cell step, so cells sit 18 px apart normally and 40 px apart when
      // wide; column 2 of a wide grid starts 80 px from left.
      byte extra = (byte)(wide ? 22 : 0);
      int col = 0;
      int row = 0;

      int offsetX;
      int offsetY;
      int cellX;
      int cellY;
      // First pass draws highlights and icons; counts are drawn in a second pass, so a count drawn
      // 12 px into a cell is not covered by the next cell's icon.
      for(int index = 0; index < icons.length; ++index) {
         offsetX = (padding + 16 + extra) * col;
         offsetY = (padding + 16 + extra) * row;
         cellX = left + offsetX;
         cellY = top + offsetY;
         if (selected >= 0 && index == selected) {
            // blink between red and yellow
            graphics.setColor(GameCanvas.gameTick % 5 <= 2 ? 16711680 : 16776960);
            // The highlight starts padding / 2 = 1 px above and left of the icon and is 18 px
            // square, framing the 16 px icon by 1 px on each side.
            graphics.fillRect(cellX - padding / 2, cellY - padding / 2, padding + 16, padding + 16);
         }

         try {
            // Addition binds before the shift, so icon 3 reads from y = 5 << 4 = 80; if the draw
            // throws, the cell is filled with whatever color is current.
            graphics.drawRegion(iconImage, 0, icons[index] + 2 << 4, 16, 16, 0, cellX, cellY, 0);
         } catch (Exception e) {
            graphics.fillRect(cellX, cellY, 16, 16);
         }

         // Wraps after columns cells: with 4 columns, index 4 starts row 1 at column 0.
         ++col;
         if (col > columns - 1) {
            ++row;
            col = 0;
         }
      }

      col = 0;
      row = 0;

      for(int index = 0; index < icons.length; ++index) {
         offsetX = (padding + 16 + extra) * col;
         offsetY = (padding + 16 + extra) * row;
         cellX = left + offsetX;
         cellY = top + offsetY;
         try {
            // A count of 100 draws nothing; a counts array shorter than icons, or a null one,
            // throws here and that cell's text is skipped by the catch.
            byte count = counts[index];
            String text;
            if (count == 100) {
               text = "";
            } else {
               text = String.valueOf(count);
            }

            int textX = cellX + 12;
            int textY = cellY + 12;
            Fonts.smallFont.drawString(graphics, text, textX, textY, Fonts.LEFT);
         } catch (Exception e) {
         }

         ++col;
         if (col > columns - 1) {
            ++row;
            col = 0;
         }
      }

   }

   /**
    * Anchor 3 is Graphics.HCENTER | Graphics.VCENTER, so centering on (x + 8, y + 8) covers the
    * same 16 px box as a top-left draw at (x, y); the long index is shifted and then cast to int.
    */
   public static void drawSpriteAt(Graphics graphics, long icon, int x, int y) {
      try {
         graphics.drawRegion(iconImage, 0, (int)(icon + 2L << 4), 16, 16, 0, x + 8, y + 8, 3);
      } catch (Exception e) {
         graphics.setColor(16777215);
         graphics.fillRect(x, y, 16, 16);
      }

   }

   /**
    * Uses the slot's own type as the icon index, drawn top-left at (x, y); a failed draw fills the
    * 16 px box instead.
    */
   public final void drawCell(Graphics graphics, int x, int y) {
      try {
         graphics.drawRegion(iconImage, 0, this.type + 2 << 4, 16, 16, 0, x, y, 0);
      } catch (Exception e) {
         graphics.setColor(16777215);
         graphics.fillRect(x, y, 16, 16);
      }

   }

   static {
      // Read once at class initialization; later changes to GameScreen.itemIcon are not picked up,
      // and a null image sends every draw to its fallback fill.
      iconImage = GameScreen.itemIcon;
   }
}
