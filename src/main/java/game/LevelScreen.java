/*
 * Shows either a scrolling list of LevelInfo entries (screenKind 0) or one entry's details with
 * countdown timers (screenKind 1). setEntries fills the list and its scroll bound, and level must
 * be set before onShow for kind 1, which sizes the timer arrays from it. handleInput moves the
 * target scrollOffset and the selection. refresh eases scrollPos toward that target, and paint
 * draws everything shifted by scrollPos. paint also advances the marquee offsets and the timer
 * countdowns, so both move once per painted frame.
 */
package game;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

// screenKind 0 lists the entries, screenKind 1 shows the details of one entry.
public final class LevelScreen extends BaseScreen {
   /**
    * Holds LevelInfo objects; paint casts each element, so other types here would throw
    * ClassCastException.
    */
   Vector entries;
   public int selectedIndex;
   private IntBox titleMarquee;
   private IntBox nameMarquee;
   private IntBox subtitleMarquee;
   private IntBox marqueeTemp;
   /**
    * Target scroll position in pixels, set by keys, drags and taps and clamped to 0..maxScroll;
    * scrollPos moves toward it.
    */
   private int scrollOffset;
   /**
    * Scroll position actually drawn; only updateScroll eases it, except for the jump when the list
    * selection reaches the first or last entry.
    */
   private int scrollPos;
   private int dragStart;
   private boolean dragging;
   /**
    * Sixteenths of a pixel left over from the last easing step, carried into the next so slow
    * moves still finish.
    */
   private int scrollFraction;
   private int scrollDelta;
   public LevelInfo  level;
   /**
    * Largest allowed scrollOffset. setEntries can leave it negative; the later clamp to 0 in
    * handleInput still keeps the offset non-negative.
    */
   private int maxScroll;
   /**
    * Absolute deadline per timer in whole seconds; 0 marks a finished timer whose text is no
    * longer refreshed.
    */
   private long[] deadlines;
   private long[] lastCheckTimes;
   /**
    * Last formatted remaining time per timer, reused on frames after the timer has finished.
    */
   private String[] timerTexts;
   public byte mode;
   /**
    * Fixed at construction; selects list or detail behaviour in onShow, handleInput and paint.
    */
   private int screenKind;
   public static LevelScreen firstInstance;
   public static LevelScreen secondInstance;
   public static boolean loaded;
   public static boolean busy;

   public LevelScreen(int kind) {
      this.entries = new Vector();
      this.titleMarquee = new IntBox(0, 1);
      this.nameMarquee = new IntBox(0, 1);
      this.subtitleMarquee = new IntBox(0, 1);
      this.marqueeTemp = new IntBox(0, 1);
      this.dragStart = 0;
      this.dragging = false;
      this.screenKind = kind;
   }

   // Moves a marquee offset back and forth between 5 and -limit.
   private static IntBox advanceMarquee(IntBox box, int limit) {
      // The box's yPos is added to xPos each call and flips sign at the ends. With limit 3, xPos
      // climbs to 6, flips, then falls to -4, where |-4| > 3 flips it again, so the range
      // overshoots each bound by one.
      int value = box.xPos + box.yPos;
      box.xPos = value;
      if (box.yPos == -1 && Math.abs(value) > limit) {
         box.yPos = -box.yPos;
      }

      if (box.yPos == 1 && box.xPos > 5) {
         box.yPos = -box.yPos;
      }

      return box;
   }

   @Override
   public final void updateScroll() {
      if (this.scrollPos != this.scrollOffset) {
         // Moves a quarter of the remaining distance per call in 4-bit fixed point. From pos 0
         // toward 100: step 400 gives +25. Then the gap 75 gives step 300, so +18 with 12 carried
         // as the fraction.
         this.scrollDelta = (this.scrollOffset - this.scrollPos) * 4;
         int step = this.scrollFraction + this.scrollDelta;
         this.scrollPos += step >> 4;
         this.scrollFraction = step & 15;
      }

   }

   @Override
   public final void onShow(BaseScreen previous) {
      super.onShow(previous);
      if (this.screenKind == 0) {
         // List commands: center opens the selected level, right returns home, left opens a menu
         // bound to this screen.
         this.centerCommand = new MenuCommand(Strings.selectText(), new SelectLevelAction(this));
         this.rightCommand = new MenuCommand(Strings.backText(), new HomeScreenAction());
         this.leftCommand = new MenuCommand("Menu", new OpenMenuAction(this));
      }

      if (this.screenKind == 1) {
         // Asks the engine for fresh data on the shown level before the detail commands replace
         // the list ones.
         Engine.getInstance().requestInfo(this.level.id);
         this.leftCommand = new MenuCommand("Menu", new StartAction(this));
         this.rightCommand = new MenuCommand(Strings.backText(), new CloseAction());
      }

      if (this.screenKind == 1) {
         // All three arrays share timerDurations' length; paint indexes them by timerNames, so
         // both arrays are expected to be the same length.
         this.lastCheckTimes = new long[this.level.timerDurations.length];
         this.deadlines = new long[this.level.timerDurations.length];
         this.timerTexts = new String[this.level.timerDurations.length];

         for (int i = 0; i < this.level.timerDurations.length; ++i) {
            this.lastCheckTimes[i] = System.currentTimeMillis();
            this.deadlines[i] = System.currentTimeMillis() / 1000L + (long)this.level.timerDurations[i];
         }

         // Timer rows are 30 px apart from y 165, matching paint. With 2 timers, hieght 320 and
         // footerHeight 40: 225 - 255 = -30, clamped to 0.
         int limit = this.level.timerNames.length * 30 + 165 - (GameCanvas.hieght - BaseScreen.footerHeight - 25);
         this.maxScroll = limit;
         if (limit < 0) {
            this.maxScroll = 0;
         }
      } else {
         // Every showing of the list starts at the first entry and the top; maxScroll is kept from
         // setEntries.
         this.selectedIndex = 0;
         this.scrollOffset = 0;
      }

   }

   @Override
   public final void handleInput() {
      super.handleInput();
      if (this.screenKind == 1) {
         // Each release of key 8 scrolls 20 px down, capped at maxScroll; key 2 returns to the top
         // in one step.
         if (GameCanvas.keyReleased[8]) {
            int offset = this.scrollOffset + 20;
            this.scrollOffset = offset;
            if (offset > this.maxScroll) {
               this.scrollOffset = this.maxScroll;
            }
         }

         if (GameCanvas.keyReleased[2]) {
            this.scrollOffset = 0;
         }

         if (GameCanvas.onTouch) {
            // On the first touched frame, the drag is anchored to the currently drawn position, so
            // later frames add the touch difference to that fixed start.
            if (!this.dragging) {
               this.dragStart = this.scrollPos;
               this.dragging = true;
            }

            // The difference of GameCanvas.xTouch and yTouch is added to the anchored position,
            // then clamped to 0..maxScroll.
            int offset = this.dragStart + (GameCanvas.xTouch - GameCanvas.yTouch);
            this.scrollOffset = offset;
            if (offset < 0) {
               this.scrollOffset = 0;
            }

            if (this.scrollOffset > this.maxScroll) {
               this.scrollOffset = this.maxScroll;
            }
         }

         // Ends the drag, so the next touch re-anchors at the then-current scrollPos.
         if (GameCanvas.onClick) {
            this.dragging = false;
         }
      }

      if (this.screenKind == 0 && this.entries.size() > 0) {
         keys: {
            // The key flag is cleared so one press moves one entry; moving past the last entry
            // wraps to 0, and moving before 0 wraps to the last.
            if (GameCanvas.inputKey[8]) {
               GameCanvas.inputKey[8] = false;
               int index = this.selectedIndex + 1;
               this.selectedIndex = index;
               if (index == this.entries.size()) {
                  this.selectedIndex = 0;
               }
            } else {
               if (!GameCanvas.inputKey[2]) {
                  // With neither key down, the labelled block is left, skipping the marquee reset
                  // and the scroll adjustment.
                  break keys;
               }

               GameCanvas.inputKey[2] = false;
               int index = this.selectedIndex - 1;
               this.selectedIndex = index;
               if (index < 0) {
                  this.selectedIndex = this.entries.size() - 1;
               }
            }

            // A newly selected entry starts with its name and info text unshifted.
            this.nameMarquee.xPos = 0;
            this.marqueeTemp.xPos = 0;
            // Scrolls so the selected row sits at the bottom of the list area. Index 6,
            // visibleHeight 300, headerHeight 30: 300 - 240 = 60.
            this.scrollOffset = this.selectedIndex * 50 - (GameCanvas.visibleHeight - BaseScreen.headerHeight * 2);
            if (this.scrollOffset > this.maxScroll) {
               this.scrollOffset = this.maxScroll;
            }

            if (this.scrollOffset < 0) {
               this.scrollOffset = 0;
            }

            // At either end of the list, which includes a wrap, the view jumps there instead of
            // easing across the whole list.
            if (this.selectedIndex == this.entries.size() - 1 || this.selectedIndex == 0) {
               this.scrollPos = this.scrollOffset;
            }
         }

         if (GameCanvas.onTouch) {
            if (!this.dragging) {
               this.dragStart = this.scrollPos;
               this.dragging = true;
            }

            int offset = this.dragStart + (GameCanvas.xTouch - GameCanvas.yTouch);
            this.scrollOffset = offset;
            if (offset > this.maxScroll) {
               this.scrollOffset = this.maxScroll;
            }

            if (this.scrollOffset < 0) {
               this.scrollOffset = 0;
            }
         }

         if (GameCanvas.onClick) {
            this.dragging = false;
            int dragDistance = GameCanvas.xTouch - GameCanvas.yTouch;
            // Counts as a tap only inside the list area with a touch difference under 10 px, so
            // drags do not change the selection.
            if (GameCanvas.checkClick(0, BaseScreen.headerHeight, GameCanvas.wdith, GameCanvas.hieght - BaseScreen.headerHeight * 2) && Math.abs(dragDistance) < 10) {
               // Maps the tap to a 50 px row. scrollOffset 60, yTouch 130, headerHeight 30: 160 /
               // 50 = row 3.
               int clicked = (this.scrollOffset + GameCanvas.yTouch - BaseScreen.headerHeight) / 50;
               // A click on the already selected entry triggers its command.
               if (clicked == this.selectedIndex) {
                  if (this.centerCommand != null) {
                     this.centerCommand.action.run();
                  } else if (this.leftCommand != null) {
                     this.leftCommand.action.run();
                  }
               }

               // Clamped into 0..size-1, so taps below the last row select the last entry.
               this.selectedIndex = clicked;
               if (clicked < 0) {
                  this.selectedIndex = 0;
               }

               if (this.selectedIndex >= this.entries.size()) {
                  this.selectedIndex = this.entries.size() - 1;
               }
            }
         }
      }

   }

   @Override
   public final void paint(Graphics g) {
      g.setClip(0, 0, GameCanvas.wdith, GameCanvas.hieght);
      BackgroundDrawer.paint(g);
      Background.paint(g);
      if (this.screenKind == 0) {
         Fonts.titleFont.drawString(g, Strings.listTitleText(), GameCanvas.wdith / 2, 3, 3);
         // Content coordinates start 5 px below the header and are shifted up by scrollPos, so row
         // y values stay fixed while scrolling.
         g.translate(0, BaseScreen.headerHeight + 5);
         g.translate(0, -this.scrollPos);
         int y = 0;

         // Each entry takes 50 px: name at y, info at y+17, level at y+34, amount at the right.
         // The 49 px highlight leaves a 1 px gap between rows.
         for (int index = 0; index < this.entries.size(); y += 50) {
            int listBottom = GameCanvas.hieght - BaseScreen.headerHeight * 2 - 5;
            // The clip starts at scrollPos because the graphics are translated by -scrollPos,
            // which keeps it on the visible list area.
            g.setClip(0, this.scrollPos, GameCanvas.wdith, listBottom + this.scrollPos);
            if (index == this.selectedIndex) {
               g.setColor(16765440);
               g.fillRect(0, y, GameCanvas.wdith, 49);
            }

            LevelInfo entry = (LevelInfo)this.entries.elementAt(index);
            if (entry.icon != null) {
               g.drawImage(entry.icon, 4, y + 1, 0);
            }

            int nameWidth = Fonts.smallFont.getWidth(entry.name);
            int infoWidth = Fonts.smallFont.getWidth(Strings.infoLabel() + ": " + entry.info);
            int nameShift;
            int infoShift;
            if (index == this.selectedIndex) {
               // Only the selected entry's texts scroll, and only when wider than their room:
               // width-30 for the name, width-20 for the info.
               if (nameWidth > GameCanvas.wdith - 30) {
                  advanceMarquee(this.nameMarquee, nameWidth - (GameCanvas.wdith - 30));
               }

               nameShift = this.nameMarquee.xPos;
               if (infoWidth > GameCanvas.wdith - 20) {
                  advanceMarquee(this.marqueeTemp, infoWidth - (GameCanvas.wdith - 20));
               }

               infoShift = this.marqueeTemp.xPos;
            } else {
               nameShift = 0;
               infoShift = 0;
            }

            String name = entry.name;
            String levelText = "Level: " + (int)entry.level + "+" + (int)entry.levelPercent + "%";
            String infoText = Strings.infoLabel() + ": " + entry.info;
            // The name's clip starts at x 20, so a shifted name is not drawn over the icon at x 4.
            g.setClip(20, this.scrollPos, GameCanvas.wdith, listBottom + this.scrollPos);
            Fonts.normalFont.drawString(g, name, nameShift + 20, y, 0);
            g.setClip(5, this.scrollPos, GameCanvas.wdith, listBottom + this.scrollPos);
            Fonts.smallFont.drawString(g, levelText, 7, y + 34, 0);
            g.setClip(0, this.scrollPos, GameCanvas.wdith, listBottom + this.scrollPos);
            Fonts.smallFont.drawString(g, infoText, infoShift + 7, y + 17, 0);
            g.drawImage(BaseScreen.valueIcon, GameCanvas.wdith - 25, y + 16, 0);
            Fonts.normalFont.drawString(g, String.valueOf(entry.amount), GameCanvas.wdith - 30, y + 17, 1);
            ++index;
         }
      }

      if (this.screenKind == 1) {
         g.translate(0, -this.scrollPos);
         // The title and subtitle are measured with smallFont, and their marquee limits use
         // width-40 while the threshold uses width-20.
         int nameWidth = Fonts.smallFont.getWidth(this.level.name);
         int subtitleWidth = Fonts.smallFont.getWidth("( " + this.level.subtitle + " )");
         if (nameWidth > GameCanvas.wdith - 20) {
            advanceMarquee(this.titleMarquee, nameWidth - (GameCanvas.wdith - 40));
         }

         if (subtitleWidth > GameCanvas.wdith - 20) {
            advanceMarquee(this.subtitleMarquee, subtitleWidth - (GameCanvas.wdith - 40));
         }

         int nameShift = this.titleMarquee.xPos;
         int subtitleShift = this.subtitleMarquee.xPos;
         Fonts font;
         String text;
         int x;
         int anchor;
         // Both branches use normalFont: a wide name scrolls from x 20 plus the marquee shift, and
         // a narrow one is drawn at width/2+5 with anchor 3.
         if (nameWidth > GameCanvas.wdith - 20) {
            font = Fonts.normalFont;
            text = this.level.name;
            x = nameShift + 20;
            anchor = 0;
         } else {
            font = Fonts.normalFont;
            text = this.level.name;
            x = GameCanvas.wdith / 2 + 5;
            anchor = 3;
         }

         font.drawString(g, text, x, 15, anchor);
         if (subtitleWidth > GameCanvas.wdith - 20) {
            font = Fonts.normalFont;
            text = "( " + this.level.subtitle + " )";
            x = subtitleShift + 20;
            anchor = 0;
         } else {
            font = Fonts.normalFont;
            text = "( " + this.level.subtitle + " )";
            x = GameCanvas.wdith / 2;
            anchor = 3;
         }

         font.drawString(g, text, x, 35, anchor);
         if (this.level.icon != null) {
            int normalNameWidth = Fonts.normalFont.getWidth(this.level.name);
            // The icon follows a scrolling name at nameShift+5. Otherwise it sits 10 px left of
            // where a centred name of normalFont width would start.
            if (nameWidth > GameCanvas.wdith - 20) {
               g.drawImage(this.level.icon, nameShift + 5, 17, 0);
            } else {
               g.drawImage(this.level.icon, GameCanvas.wdith / 2 - normalNameWidth / 2 - 10, 17, 0);
            }
         }

         g.drawImage(BaseScreen.valueIcon, GameCanvas.wdith / 2 - 20, 55, 0);
         Fonts.normalFont.drawString(g, String.valueOf(this.level.amount), GameCanvas.wdith / 2 + 2, 56, 0);
         String countText = Strings.countLabel() + ": " + this.level.countCurrent + "/" + this.level.countTotal;
         String rangeText = Strings.rangeLabel() + ": " + this.level.rangeFrom + Strings.rangeFromUnit() + " - " + this.level.rangeTo + Strings.rangeToUnit();
         String levelText = "Level: " + (int)this.level.level + "+" + (int)this.level.levelPercent + "%";
         String extraText = Strings.extraInfoLabel() + ": " + this.level.extraInfo;
         Fonts.smallFont.drawString(g, countText, GameCanvas.wdith / 2, 75, 3);
         Fonts.smallFont.drawString(g, rangeText, GameCanvas.wdith / 2, 90, 3);
         Fonts.smallFont.drawString(g, levelText, GameCanvas.wdith / 2, 105, 3);
         // Progress bar: border, background, then the filled percentage.
         g.setColor(1521982);
         g.fillRect(GameCanvas.wdith / 2 - 54, 120, 110, 17);
         g.setColor(2378093);
         g.fillRect(GameCanvas.wdith / 2 - 53, 121, 108, 15);
         // Fills the 108 px inner bar in proportion; 50 percent gives 54 px.
         int filled = this.level.levelPercent * 108 / 100;
         g.setColor(16767817);
         g.fillRect(GameCanvas.wdith / 2 - 53, 121, filled, 15);
         Fonts.normalFont.drawString(g, this.level.progress + "/" + this.level.progressMax, GameCanvas.wdith / 2 + 1, 120, 2);
         Fonts.smallFont.drawString(g, extraText, GameCanvas.wdith / 2, 140, 3);
         if (this.level.timerNames.length == 0) {
            String[] lines = Fonts.smallFont.splitLines(Strings.noTimersText(), GameCanvas.wdith - 50);

            for (int line = 0; line < lines.length; ++line) {
               Fonts.normalFont.drawString(g, lines[line], GameCanvas.wdith / 2, line * 15 + 185, 3);
            }
         } else {
            // Starts zero-filled, so each value below becomes deadline minus now.
            int[] remaining = new int[this.level.timerNames.length];

            for (int timer = 0; timer < this.level.timerNames.length; ++timer) {
               // Refresh the remaining seconds until the timer's deadline.
               if (this.deadlines[timer] != 0L) {
                  this.lastCheckTimes[timer] = System.currentTimeMillis() / 1000L;
                  // Elapsed is negative before the deadline. With deadline 1000 and now 940 it is
                  // -60, giving 60 remaining. Once now passes the deadline, the timer shows 0 and
                  // is cleared to stop updating.
                  long elapsed = this.lastCheckTimes[timer] - this.deadlines[timer];
                  if (this.lastCheckTimes[timer] > this.deadlines[timer]) {
                     this.deadlines[timer] = 0L;
                     elapsed = 0L;
                  }

                  remaining[timer] = (int)((long)remaining[timer] - elapsed);
                  this.timerTexts[timer] = GameUtils.formatTime(remaining[timer]);
               }

               // Rows use the same 30 px spacing from y 165 that onShow used for maxScroll.
               Fonts.normalFont.drawString(g, this.level.timerNames[timer], GameCanvas.wdith / 2, timer * 30 + 165, 3);
               Fonts.smallFont.drawString(g, Strings.timerLabel() + ": " + this.timerTexts[timer], GameCanvas.wdith / 2, timer * 30 + 180, 3);
            }
         }
      }

      // Undoes every translation so super.paint draws in screen coordinates.
      g.translate(-g.getTranslateX(), -g.getTranslateY());
      super.paint(g);
   }

   @Override
   public final void refresh() {
      // The scroll eases once per refresh, independent of how often paint runs.
      Background.update();
      this.updateScroll();
   }

   public final void setEntries(byte newMode, Vector list) {
      this.entries = list;
      this.mode = newMode;

      // Requests fresh info for every entry id as soon as the list is set.
      for (byte index = 0; index < this.entries.size(); ++index) {
         Engine.getInstance().requestInfo(((LevelInfo)this.entries.elementAt(index)).id);
      }

      // Total row height minus the list area. With 4 entries, hieght 320, header 30 and footer 40:
      // 200 - 238 = -38, so the list cannot scroll.
      this.maxScroll = this.entries.size() * 50 - (GameCanvas.hieght - (BaseScreen.headerHeight + BaseScreen.footerHeight) - 12);
   }
}
