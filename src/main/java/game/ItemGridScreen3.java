/*
 * Shows a 4-column grid of twelve slots, each holding a NoticeBubble or a placeholder image, with
 * a selection, a balance line, an optional score counter and particle effects. reset must run
 * before paint, tick or findSlotById, because the constructor leaves slotItems null and reset
 * creates DataRegistry.effectList. The locked flag freezes navigation and hides the highlight.
 * updateButtons must be called after locked changes so the soft commands match it.
 */
package game;

import java.util.Vector;

import javax.microedition.lcdui.q;

public final class ItemGridScreen3 extends BaseScreen {
   public static ItemGridScreen3 instance;
   int rowCount;
   boolean flashing;
   private int slotCount = 12;
   public NoticeBubble[] slotItems;
   int flashTimer = 0;
   private int slotSize;
   private int columns;
   private int gridX;
   private int gridY;
   public int[] slotIds = new int[12];
   public int selectedSlot;
   public boolean locked;
   public static ScoreCounter scoreCounter;
   public static String[] debugLines;

   public ItemGridScreen3() {
      int screenWidth;
      // Slots are 50 pixels wide on screens at least 240 wide, else 40. gridX is the first
      // column's center: width 240 gives (240 - 200) / 2 + 25 = 45, so the columns sit at 45, 95,
      // 145 and 195.
      this.slotSize = (screenWidth = GameCanvas.wdith) >= 240?50:40;
      this.columns = 4;
      this.gridX = (screenWidth - this.slotSize * 4) / 2 + this.slotSize / 2;
      // The top offset is 40 when width exceeds height and 70 otherwise, replaced by 25 below
      // width 200. Half a slot is added so the value is a slot center, like gridX.
      this.gridY = (screenWidth > GameCanvas.hieght?40:70) + this.slotSize / 2;
      if(GameCanvas.wdith < 200) {
         this.gridY = this.slotSize / 2 + 25;
      }

      this.updateButtons();
   }

   @Override
   public final void reset() {
      DataRegistry.effectList = new Vector();
      this.slotIds = new int[this.slotCount];
      this.slotItems = new NoticeBubble[12];
      this.locked = false;
      this.rowCount = 0;
      this.updateButtons();
      super.openWith(GameCanvas.cScreen);
   }

   @Override
   public final void handleInput() {
      super.handleInput();
      if(!this.locked) {
         boolean[] keys = GameCanvas.inputKey;
         // Key indices 4 and 6 step one slot and wrap around. Indices 8 and 2 move a whole row and
         // clamp at the ends instead, so slot 10 plus 4 becomes 11.
         if(keys[4]) {
            keys[4] = false;
            if(--this.selectedSlot < 0) {
               this.selectedSlot = this.slotCount - 1;
            }
         }

         if(keys[6]) {
            keys[6] = false;
            if(++this.selectedSlot > this.slotCount - 1) {
               this.selectedSlot = 0;
            }
         }

         if(keys[8]) {
            keys[8] = false;
            this.selectedSlot += this.columns;
            if(this.selectedSlot > this.slotCount - 1) {
               this.selectedSlot = this.slotCount - 1;
            }
         }

         if(keys[2]) {
            keys[2] = false;
            this.selectedSlot -= this.columns;
            if(this.selectedSlot < 0) {
               this.selectedSlot = 0;
            }
         }

         if(GameCanvas.onClick) {
            int half = this.slotSize / 2;
            // Adding half a slot turns the center-based gridX into the left edge. With slotSize 50
            // and gridX 45, clickX 75 gives (75 - 45 + 25) / 50 = column 1. Division truncates
            // toward zero, so a tap up to 49 pixels left of the grid still yields column 0.
            int col = (GameCanvas.clickX - this.gridX + half) / this.slotSize;
            int slot = (GameCanvas.yTouch - this.gridY + half) / this.slotSize * this.columns + col;
            // Exactly -1 and taps outside the columns are ignored; any other out-of-range slot is
            // clamped below.
            if(slot != -1 && col >= 0 && col < this.columns) {
               // Tapping the slot that is already selected runs the center command before the
               // selection is reassigned and clamped to 0..slotCount-1.
               if(slot == this.selectedSlot && this.centerCommand != null) {
                  this.centerCommand.action.run();
               }

               this.selectedSlot = slot;
               if(slot < 0) {
                  this.selectedSlot = 0;
               }

               if(this.selectedSlot > this.slotCount - 1) {
                  this.selectedSlot = this.slotCount - 1;
               }
            }
         }
      }

   }

   @Override
   public final void paint(q graphics) {
      ScreenBackground.draw(graphics);

      // paint requires debugLines to be non-null. Each line is drawn at half the screen width, 20
      // pixels below the previous one, starting at y 5.
      for(int i = 0; i < debugLines.length; ++i) {
         Fonts.infoFont.drawString(graphics, debugLines[i], GameCanvas.wdith / 2, i * 20 + 5, 3);
      }

      if(scoreCounter != null) {
         scoreCounter.paint(graphics);
      }

      int col = 0;
      int row = 0;

      for(int i = 0; i < this.slotCount; ++i) {
         int x = this.gridX + col * this.slotSize;
         int y = this.gridY + this.slotSize * row;
         // The highlight box is 4 pixels larger than the placeholder image, placed around the slot
         // position, and is hidden while locked.
         if(i == this.selectedSlot && !this.locked) {
            graphics.u(3374591);
            graphics.l(x - 2 - Monster.boxImage.m() / 2, y - 2 - Monster.boxImage.m() / 2, Monster.boxImage.m() + 4, Monster.boxImage.m() + 4);
         }

         NoticeBubble bubble = this.slotItems[i];
         if(bubble != null) {
            bubble.draw(graphics, x, y);
         } else {
            graphics.d(Monster.boxImage, x, y, 3);
         }

         ++col;
         if(col == this.columns) {
            ++row;
            col = 0;
         }
      }

      PlayerInfo info = TerrainMidlet.myInfo;
      Fonts.textFont.drawString(graphics, info.primaryBalance + " " + Strings.primaryCurrency() + " - " + info.secondaryBalance + " " + Strings.secondaryCurrency(), 5, GameCanvas.hieght - BaseScreen.barHeight - 20, 0);

      for(int i = 0; i < DataRegistry.effectList.size(); ++i) {
         ((Particle)DataRegistry.effectList.elementAt(i)).draw(graphics);
      }

      super.paint(graphics);
   }

   @Override
   public final void tick() {
      // flashing turns itself off after 20 ticks and resets flashTimer for the next flash.
      if(this.flashing && ++this.flashTimer == 20) {
         this.flashTimer = 0;
         this.flashing = false;
      }

      if(scoreCounter != null) {
         scoreCounter.tick();
         // The counter is dropped once its score goes negative, so paint stops drawing it.
         if(scoreCounter.score < 0) {
            scoreCounter = null;
         }
      }

      for(int i = 0; i < 12; ++i) {
         NoticeBubble bubble = this.slotItems[i];
         if(bubble != null) {
            bubble.tick();
         }
      }

      for(int i = 0; i < DataRegistry.effectList.size(); ++i) {
         ((Particle)DataRegistry.effectList.elementAt(i)).update();
      }

   }

   public final NoticeBubble findSlotById(int id) {
      for(int i = 0; i < this.slotItems.length; ++i) {
         NoticeBubble bubble = this.slotItems[i];
         if(bubble != null && bubble.iconId == id) {
            return bubble;
         }
      }

      return null;
   }

   public final void updateButtons() {
      // When locked, only Back sits on the right. When unlocked, "Xong" with GridDoneAction sits
      // on the left and there is no right command. The fill command stays in the center in both
      // cases.
      if(this.locked) {
         this.rightCommand = new MenuCommand(Strings.backLabel(), new BackAction3(this));
      } else {
         this.rightCommand = null;
      }

      this.centerCommand = new MenuCommand(Strings.fillLabel(), new SlotFillTask(this));
      if(!this.locked) {
         this.leftCommand = new MenuCommand("Xong", new GridDoneAction(this));
      } else {
         this.leftCommand = null;
      }
   }
}
