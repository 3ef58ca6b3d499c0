/*
 * Lucky-wheel screen. The player holds the select key or touches the screen to charge power, and
 * on release a spin request for the current tier goes to the server. The reply arrives through
 * setPrizes and starts the spin. tick then runs three phases: spinning (10 ticks), decelerating
 * (speed up to 29, drain power, then run until the angle falls in the prize slice) and stopped
 * (coast 2850 degrees, then creep 30 steps). It then shows the prize and notifies SyncLock.lock.
 * paint draws ten rotated slices, prize labels, currencies and a power gauge.
 */
package game4;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SpinWheelScreen extends BaseScreen {
   public static SpinWheelScreen instance;
   private static Image wheelImage;
   private static Image pinImage;
   int angle;
   int spinTicks;
   private int prizeIndex;
   boolean spinning;
   boolean decelerating;
   boolean stopped;
   private boolean flash;
   int power;
   private int sliceStart;
   private int sliceEnd;
   boolean pressing;
   boolean spinLocked;
   /**
    * Start angle of each prize slice, indexed by prizeIndex. tick turns it into the stop window
    * from sliceStart to sliceStart+26, or +13 for index 7.
    */
   private int[] sliceAngles = new int[]{239, 203, 167, 131, 95, 59, 23, 0, 311, 275};
   private int[] sliceColors = new int[]{16315529, 9621318, 504643, 701933, 27571, 16315529, 9621318, 504643, 701933, 27571};
   /**
    * The wheel is a 170 px square centred on the canvas, with radius 85.
    */
   private int wheelX = GameCanvas.wdith / 2 - 85;
   private int wheelY = GameCanvas.hieght / 2 - 85;
   private int wheelWidth = 170;
   private int wheelHeight = 170;
   private int radius = 85;
   int tickDelay = 0;
   int speed = 0;
   int elapsed = 0;
   private Vector prizes = new Vector();
   /**
    * Sent as the count with every spin request.
    */
   int spinCount = 1;
   private String pendingText = null;
   private int pendingStep = 0;
   int tier1 = 1000;
   int tier2 = 1;
   /**
    * These gauges rise when a slice edge passes during slowdown and fall back by 2 per tick to
    * these rest values.
    */
   private int gaugeA = 250;
   private int gaugeB = 290;
   private int gaugeC = 270;
   private ImageSheet numberSheet;
   /**
    * checkSpinStart compares this with tier1, tier2, 10000 and 100000 to choose spin codes 0 to 3.
    */
   public int currentTier;
   MenuItem2 startItem;
   MenuItem2 shopItem;
   MenuItem2 exitItem;

   public SpinWheelScreen() {
      this.numberSheet = GameplayScreen.uiSheet;
      this.currentTier = this.tier1;
      this.startItem = new MenuItem2(Strings.startText(), new ResponseHandler());
      this.shopItem = new MenuItem2(Strings.shopText(), new ShopMenuAction(this));
      this.exitItem = new MenuItem2(Strings.exitText(), new LeaveAction());
      // Without touch, the centre soft key is Start. Touch devices charge by pressing the screen
      // instead.
      if (!GameCanvas.isTouch) {
         this.centerItem = this.startItem;
      }

      this.rightItem = this.exitItem;
      this.leftItem = this.shopItem;
      // On a 200 px canvas with a 30 px bar, wheelY = 100-85 = 15. Since 15+170 = 185 > 170, the
      // wheel moves up to y = 5.
      if (this.wheelY + this.wheelWidth > GameCanvas.hieght - bottomBarHeight) {
         this.wheelY = 5;
      }

   }

   /**
    * Runs once input is released. A charge with power above 20 sends one spin request for the
    * current tier and sets spinLocked, which stops further charging until showResult, onEnter or
    * the end of the animation clears it. Power is kept, because the decelerating phase spends it.
    */
   private void checkSpinStart() {
      if (this.pressing) {
         this.pressing = false;
         int tier = this.currentTier;
         if (this.power > 20) {
            if (tier == this.tier1) {
               Network.getInstance().sendSpin((byte)0, this.spinCount);
               this.spinLocked = true;
            }

            if (this.currentTier == this.tier2) {
               this.spinLocked = true;
               Network.getInstance().sendSpin((byte)1, this.spinCount);
            }

            if (this.currentTier == 10000) {
               this.spinLocked = true;
               Network.getInstance().sendSpin((byte)2, this.spinCount);
            }

            if (this.currentTier == 100000) {
               this.spinLocked = true;
               Network.getInstance().sendSpin((byte)3, this.spinCount);
            }
         }
      }

   }

   /**
    * Server reply that starts the animation. It stores the new prize list and winning index, hides
    * all soft keys, and begins spinning from angle 0 at speed 0. The old Vector is emptied in
    * place before it is replaced.
    */
   public final void setPrizes(Vector prizeList, int index) {
      if (this.prizes != null) {
         this.prizes.removeAllElements();
      }

      this.prizes = prizeList;
      this.prizeIndex = index;
      this.centerItem = null;
      this.rightItem = null;
      this.leftItem = null;
      this.spinning = true;
      this.angle = 0;
      this.speed = 0;
   }

   /**
    * Ends any animation and resets every phase flag and counter. It then unlocks spinning and
    * shows a message with the spin count and the rewards, and ResultCallback runs when the message
    * closes.
    */
   public final void showResult(Vector prizeList, int index, int spins) {
      this.spinning = false;
      this.decelerating = false;
      this.stopped = false;
      this.angle = 0;
      this.spinTicks = 0;
      this.tickDelay = 0;
      this.speed = 0;
      this.power = 0;
      this.elapsed = 0;
      if (this.prizes != null) {
         this.prizes.removeAllElements();
      }

      this.prizes = prizeList;
      this.prizeIndex = index;
      this.spinLocked = false;
      String message = "B\u1ea1n \u0111\u00e3 quay " + spins + " l\u1ea7n\n\n";

      for(int i = 0; i < prizeList.size(); ++i) {
         ItemReward reward = (ItemReward)prizeList.elementAt(i);
         // Rewards with a count of zero or less are left out of the message.
         if (reward.count > 0) {
            message = message + reward.description + "\n";
         }
      }

      GameCanvas.showMessage("K\u1ebft qu\u1ea3:" + message, new ResultCallback(this));
   }

   @Override
   public final void onEnter(BaseScreen parent) {
      this.parentScreen = parent;
      this.currentTier = this.tier1;
      this.spinLocked = false;
      this.spinning = false;
      this.decelerating = false;
      this.stopped = false;
      this.angle = 0;
      this.spinTicks = 0;
      this.tickDelay = 0;
      this.speed = 0;
      this.elapsed = 0;
      this.power = 0;
      if (this.prizes != null) {
         this.prizes.removeAllElements();
      }

      super.onShow();
   }

   @Override
   public final void update() {
      super.update();
      if (!GameCanvas.isTouch) {
         // Each tick with select held adds 5 power, capped at 200. So at least 5 ticks (25) are
         // needed to pass the threshold of 20, and 40 ticks give a full charge.
         if (!this.spinLocked && (GameCanvas.inputKey[5] || GameCanvas.keyReleased[5])) {
            this.pressing = true;
            this.power += 5;
            if (this.power > 200) {
               this.power = 200;
            }
         }

         // Release is detected when neither key flag is set. checkSpinStart does nothing unless
         // pressing was set.
         if (!GameCanvas.inputKey[5] && !GameCanvas.keyReleased[5]) {
            this.checkSpinStart();
         }
      }

      if (GameCanvas.isTouch) {
         // Only touches above the bottom bar charge, so tapping a soft key does not.
         if (!this.spinLocked && GameCanvas.onTouch && GameCanvas.checkClick(0, 0, GameCanvas.wdith, GameCanvas.hieght - bottomBarHeight)) {
            this.pressing = true;
            this.power += 5;
            if (this.power > 200) {
               this.power = 200;
            }
         }

         if (!GameCanvas.onTouch) {
            this.checkSpinStart();
         }
      }

   }

   @Override
   public final void paint(Graphics g) {
      Backdrop.paint(g);
      g.setColor(5526612);
      g.fillArc(this.wheelX - 4, this.wheelY - 4, this.wheelWidth + 8, this.wheelHeight + 8, 0, 360);
      int x = this.wheelX + this.wheelWidth / 2;
      int y = this.wheelY + this.wheelWidth / 2;

      int i;
      int value;
      for(i = 0; i < 10; ++i) {
         // The angle is kept in 0..359 before any slice arc is computed.
         while(this.angle >= 360) {
            this.angle -= 360;
         }

         while(this.angle < 0) {
            this.angle += 360;
         }

         // Slice i spans 36 degrees starting at i*36 plus the rotation. fillArc measures
         // counter-clockwise from the 3 o'clock direction.
         value = i * 36;
         int offset = this.radius * 4 / 5;
         // The product is shifted right by 10, the same scaling used for the label positions
         // below.
         offset = MathUtils.cos(value + this.angle) * offset >> 10;
         g.setColor(this.sliceColors[i]);
         g.fillArc(this.wheelX, this.wheelY, this.wheelWidth, this.wheelHeight, value + this.angle, 36);
         g.drawRegion(wheelImage, 0, 0, 90, 90, 0, this.wheelX - 5, this.wheelY - 5, 0);
         g.drawRegion(wheelImage, 0, 0, 90, 90, 2, this.wheelX + 85, this.wheelY - 5, 0);
         g.drawRegion(wheelImage, 0, 0, 90, 90, 1, this.wheelX - 5, this.wheelY + 85, 0);
         g.drawRegion(wheelImage, 0, 0, 90, 90, 7, this.wheelX + 85, this.wheelY + 85, 0);
         // While slowing, a slice whose offset crosses zero within one speed step sets flash, and
         // tick turns that into a gauge boost. For example, speed 4 gives a window of 5, so
         // offsets from -5 to 0 trigger it.
         if (this.decelerating || this.stopped) {
            value = this.speed;
            if (value < 10) {
               ++value;
            } else {
               value = 15;
            }

            if (offset <= 0 && offset + value >= 0) {
               this.flash = true;
            }
         }
      }

      for(i = 0; i < 10; ++i) {
         while(this.angle >= 360) {
            this.angle -= 360;
         }

         while(this.angle < 0) {
            this.angle += 360;
         }

         // Each label sits mid-slice (+18 degrees) at 4/5 of the radius. The sine is negated
         // because screen y grows downward.
         value = this.angle + i * 36 + 18;
         int labelX = this.radius * 4 / 5 * MathUtils.cos(value) >> 10;
         int labelY = -(this.radius * 4 / 5 * MathUtils.sin(value)) >> 10;
         labelX = this.wheelX + this.wheelWidth / 2 + labelX;
         labelY = this.wheelY + this.wheelWidth / 2 + labelY - TextRenderer.font.getHeight() / 2;
         // Slices beyond the prize list, or all slices before any prizes arrive, are drawn without
         // labels.
         if (this.prizes.size() != 0 && i < this.prizes.size()) {
            ItemReward reward = (ItemReward)this.prizes.elementAt(i);
            if (reward.type == 0) {
               // Item icons are 16 px rows. itemId 0 reads from y = (0+2)<<4 = 32.
               g.drawRegion(GameplayScreen.itemIcons, 0, reward.itemId + 2 << 4, 16, 16, 0, labelX, labelY, 3);
               TextRenderer.font.drawText(g, String.valueOf(reward.count), labelX, labelY + 10, 3);
            }

            if (reward.type == 1) {
               TextRenderer.font.drawText(g, reward.count + Strings.primaryCurrencyName(), labelX, labelY, 3);
            }

            if (reward.type == 2) {
               TextRenderer.font.drawText(g, reward.count + "XP", labelX, labelY, 3);
            }
         }
      }

      g.setColor(16610328);
      g.fillArc(this.wheelX + this.radius - this.radius / 4, this.wheelY + this.radius - this.radius / 4, this.radius * 2 / 4, this.radius * 2 / 4, 0, 360);
      g.drawImage(pinImage, x, y, 3);
      // The currency totals are drawn only when the screen is at least 200 px tall.
      if (GameCanvas.hieght >= 200) {
         TextRenderer.font.drawText(g, TerrainMidlet.myInfo.primaryCurrency + " " + Strings.primaryCurrencyName(), 5, GameCanvas.hieght - bottomBarHeight - 40, 0);
         TextRenderer.font.drawText(g, TerrainMidlet.myInfo.secondaryCurrency + " " + Strings.secondaryCurrencyName(), 5, GameCanvas.hieght - bottomBarHeight - 20, 0);
      }

      x = GameCanvas.wdith / 2;
      if (GameCanvas.hieght > 220) {
         y = 10;
      } else {
         y = GameCanvas.hieght / 2 - 30;
      }

      // On wide screens the power gauge moves to the left side.
      if (GameCanvas.wdith >= 320) {
         y = GameCanvas.hieght / 2 - 30;
         x = 35;
      }

      this.numberSheet.drawFrame(3, x, y, 0, 3, g);
      // The clip reveals the gauge fill in proportion to power: at power 100, 100*54/200 = 27 of
      // 54 px are shown.
      g.setClip(x - 27, y - 10, this.power * 54 / 200, 80);
      this.numberSheet.drawFrame(2, x, y, 0, 3, g);
      // The clip is widened again so the base class paints unclipped.
      g.setClip(0, 0, 1000, 1000);
      super.paint(g);
   }

   @Override
   public final void tick() {
      while(this.angle >= 360) {
         this.angle -= 360;
      }

      while(this.angle < 0) {
         this.angle += 360;
      }

      // The wheel spends ten ticks of counting before it moves. The stop window is then fixed from
      // the prize index: index 7 gives 0..13, and index 0 gives 239..265.
      if (this.spinning) {
         ++this.spinTicks;
         if (this.spinTicks == 10) {
            this.decelerating = true;
            this.spinning = false;
            this.spinTicks = 0;
            int index = this.prizeIndex;
            this.sliceStart = Math.abs(this.sliceAngles[index]);
            this.sliceEnd = this.sliceStart + (index == 7 ? 13 : 26);
            MathUtils.randomRange(15, 18);
         }
      }

      // Acceleration phase: the angle advances by the current speed, which rises 0, 2, … 28 and is
      // then clamped to 29. That clamp ends this branch.
      if (this.decelerating && this.speed != 29) {
         this.angle += this.speed;
         this.speed += 2;

         while(this.angle >= 360) {
            this.angle -= 360;
         }

         if (this.speed >= 29) {
            this.speed = 29;
         }
      } else {
         if (this.decelerating) {
            // At speed 29, power drains by 2 per tick, so a charge of 200 spins for about 100
            // ticks before the wheel starts looking for its slice.
            this.power -= 2;
            if (this.power > 0) {
               this.angle += this.speed;

               while(this.angle >= 360) {
                  this.angle -= 360;
               }
            } else if ((this.angle < this.sliceStart || this.angle > this.sliceEnd) && (this.prizeIndex != 7 || (this.angle < this.sliceStart || this.angle > this.sliceEnd) && (this.angle < 347 || this.angle > 360))) {
               // slice 7 also counts as reached in the 347..360 range
               this.angle += this.speed;

               while(this.angle >= 360) {
                  this.angle -= 360;
               }
            } else {
               // The angle now lies inside the prize window (for index 7, also 347 and up).
               // Coasting starts at speed 29 with the distance counter at zero.
               this.speed = 29;
               this.elapsed = 0;
               this.decelerating = false;
               this.stopped = true;
               this.power = 0;
            }
         }
      }

      if (this.stopped) {
         // Coasting continues until 2850 degrees have been covered. Every 15 ticks the speed drops
         // by 1, but never below 1.
         if (this.elapsed < 2850) {
            this.elapsed += this.speed;
            this.angle += this.speed;

            while(this.angle >= 360) {
               this.angle -= 360;
            }

            ++this.tickDelay;
            if (this.tickDelay == 15) {
               this.tickDelay = 0;
               --this.speed;
               if (this.speed < 1) {
                  this.speed = 1;
               }
            }
         } else {
            byte step;
            // Final creep moves one degree per step. Steps come every 2nd game tick for the first
            // 15, then every 4th, so the wheel eases to a stop.
            if (this.spinTicks >= 15) {
               step = 4;
            } else {
               step = 2;
            }

            if (GameCanvas.gameTick % step == 0) {
               ++this.spinTicks;
               ++this.angle;

               while(this.angle >= 360) {
                  this.angle -= 360;
               }
            }

            // After 30 creep steps the spin ends. The soft keys return, the prize at prizeIndex is
            // shown, and notify wakes one thread waiting on SyncLock.lock, if there is one.
            if (this.spinTicks == 30) {
               this.spinTicks = 0;
               this.elapsed = 0;
               this.speed = 0;
               this.stopped = false;
               this.spinLocked = false;
               this.centerItem = this.startItem;
               this.rightItem = this.exitItem;
               this.leftItem = this.shopItem;
               GameCanvas.showMessage(((ItemReward)this.prizes.elementAt(this.prizeIndex)).description, new ReturnAction(this));
               synchronized(SyncLock.lock) {
                  SyncLock.lock.notify();
               }
            }
         }
      }

      if (this.flash) {
         this.flash = false;
         if (this.elapsed < 2850) {
            // The boost is speed+1 but at least 3. Each gauge is capped at 10 above its rest
            // value.
            int boost = this.speed + 1;
            if (boost < 3) {
               boost = 3;
            }

            this.gaugeA += boost;
            if (this.gaugeA > 260) {
               this.gaugeA = 260;
            }

            this.gaugeB += boost;
            if (this.gaugeB >= 300) {
               this.gaugeB = 300;
            }

            this.gaugeC += boost;
            if (this.gaugeC >= 280) {
               this.gaugeC = 280;
            }
         }
      }

      if (this.power < 0) {
         this.power = 0;
      }

      if (this.power > 200) {
         this.power = 200;
      }

      // Each gauge decays by 2 per tick, and the clamp stops at the rest value when a step would
      // overshoot it.
      if (this.gaugeA != 250) {
         this.gaugeA -= 2;
      }

      if (this.gaugeA < 250) {
         this.gaugeA = 250;
      }

      if (this.gaugeB != 290) {
         this.gaugeB -= 2;
      }

      if (this.gaugeB < 290) {
         this.gaugeB = 290;
      }

      if (this.gaugeC != 270) {
         this.gaugeC -= 2;
      }

      if (this.gaugeC < 270) {
         this.gaugeC = 270;
      }

      // The parent screen keeps ticking underneath, so parentScreen must be set (onEnter does
      // this) before the first tick.
      this.parentScreen.tick();
   }

   static {
      // The images load once, when the class is initialised. If loading fails, they stay null.
      try {
         wheelImage = Image.createImage("/vong.png");
         pinImage = Image.createImage("/kim.png");
      } catch (Exception e) {
      }

   }
}
