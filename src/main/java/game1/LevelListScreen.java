/*
 * Shows either a scrollable list of levels (mode 0) or one level's detail page (mode 1), driven by
 * the screen lifecycle onEnter, update, paint and onLeave. update turns key and touch input into a
 * target scroll offset, and animateScroll eases the drawn position toward it. paint reads the
 * drawn position, selection and marquee states. In mode 0, setLevels supplies the list and its
 * scroll limit, so it must run before input is handled. In mode 1 the level field must be set
 * before onEnter, which builds the per-objective countdown arrays that paint then advances every
 * frame.
 */
package game1;

import java.util.Vector;

import javax.microedition.lcdui.q;
import javax.microedition.lcdui.v;

public final class LevelListScreen extends BaseScreen {
  /**
   * 0 selects the level list layout and buttons, 1 the single-level detail layout.
   */
  private int mode;
  Vector levels;
  public int selectedIndex;
  /**
   * Target scroll offset set by input. scrollPosition is the value actually drawn, and it chases
   * this target.
   */
  private int scrollOffset;
  private int scrollPosition;
  /**
   * Fraction of a pixel, in sixteenths, carried between easing steps so slow approaches still
   * finish.
   */
  private int scrollRemainder;
  private int scrollVelocity;
  /**
   * Largest allowed scroll offset. It is computed by setLevels in mode 0 and by onEnter in mode 1.
   */
  private int maxScroll;
  public LevelData level;
  /**
   * Per-objective deadline in epoch seconds. Zero marks a countdown that has expired and is
   * frozen.
   */
  private long[] deadlines;
  /**
   * Filled with milliseconds in onEnter, then overwritten by paint with current epoch seconds.
   */
  private long[] startTimes;
  /**
   * Last formatted countdown per objective, reused after its deadline is cleared.
   */
  private String[] countdownTexts;

  public byte sortMode;
  private ScrollState titleScroll;
  private ScrollState itemNameScroll;
  private ScrollState detailScroll;
  private ScrollState subtitleScroll;
  /**
   * scrollPosition captured when a drag begins. Each touch frame offsets from it rather than from
   * the moving target.
   */
  private int touchStartOffset;
  private boolean touchStarted;
  
  public static LevelListScreen instance = null;
  public static LevelListScreen lastInstance = null;
  public static boolean pendingRefresh = false;
  public static boolean loaded = false;

  public LevelListScreen(int mode) {
      this.levels = new Vector();
      this.titleScroll = new ScrollState(0, 1);
      this.itemNameScroll = new ScrollState(0, 1);
      this.detailScroll = new ScrollState(0, 1);
      this.subtitleScroll = new ScrollState(0, 1);
      this.touchStartOffset = 0;
      this.touchStarted = false;
      this.mode = mode;
   }

  // Moves a marquee offset back and forth between 5 and -maxScroll.
  private static ScrollState advanceScroll(ScrollState state, int maxScroll) {
    // With step 1 and maxScroll 12, the offset climbs to 6, flips, falls to -13, then flips again.
    // The same state object is returned.
    state.offset += state.step;
      if (state.step == -1 && Math.abs(state.offset) > maxScroll) {
         state.step = -state.step;
      }

      if (state.step == 1 && state.offset > 5) {
         state.step = -state.step;
      }

      return state;
   }
  

   // Eases the drawn position towards the target offset using 4-bit fixed point.
   @Override
   public final void animateScroll() {
      if(this.scrollPosition != this.scrollOffset) {
         // Target 100, position 0, remainder 0 gives total 400, so the position moves by 25. The
         // next call gives total 300, a move of 18 and remainder 12. Each call covers about a
         // quarter of the gap.
         this.scrollVelocity = this.scrollOffset - this.scrollPosition << 2;
         int total = this.scrollVelocity + this.scrollRemainder;
         this.scrollPosition += total >> 4;
         // The arithmetic shift floors and the mask keeps 0..15, so total always equals 16 times
         // the move plus the remainder, also for negative gaps.
         this.scrollRemainder = total & 15;
      }

   }

   @Override
   public final void onEnter(BaseScreen prev) {
      super.onEnter(prev);
      if(this.mode == 0) {
         this.leftButton = new MenuItem(Strings.play(), new LevelStartAction(this));
         this.rightButton = new MenuItem(Strings.back(), new ClosePanelAction());
         this.centerButton = new MenuItem("Menu", new LevelMenuAction(this));
      }

      if(this.mode == 1) {
         // Only the detail mode registers the level here. The list mode registers every level in
         // setLevels.
         GameProgress.getInstance().registerLevel(this.level.id);
         this.centerButton = new MenuItem("Menu", new LevelDetailAction(this));
         this.rightButton = new MenuItem(Strings.back(), new ExitAction());
      }

      if(this.mode == 1) {
         // paint indexes these arrays by objective, so timeLimits needs at least as many entries
         // as objectives.
         this.startTimes = new long[this.level.timeLimits.length];
         this.deadlines = new long[this.level.timeLimits.length];
         this.countdownTexts = new String[this.level.timeLimits.length];

         for(int i = 0; i < this.level.timeLimits.length; ++i) {
            this.startTimes[i] = System.currentTimeMillis();
            // Deadline = current seconds + limit. A 90 second limit shows 90 seconds on the first
            // frame.
            this.deadlines[i] = System.currentTimeMillis() / 1000L + (long)this.level.timeLimits[i];
         }

         // Content runs 165 px of header plus 30 px per objective. With 3 objectives, height 320
         // and headerHeight 40, this gives 255 - 255 = 0, so there is no scrolling.
         this.maxScroll = 165 + this.level.objectives.length * 30 - (GameCanvas.hieght - headerHeight - 25);
         if(this.maxScroll < 0) {
            this.maxScroll = 0;
         }
      } else {
         this.selectedIndex = 0;
         this.scrollOffset = 0;
      }

   }

   @Override
   public final void update() {
      super.update();
      int xDiff;
      if(this.mode == 1) {
         // Each release scrolls 20 px down, capped at maxScroll. Key 2 jumps back to the top.
         if(GameCanvas.keyReleased[8]) {
            this.scrollOffset += 20;
            if(this.scrollOffset > this.maxScroll) {
               this.scrollOffset = this.maxScroll;
            }
         }

         if(GameCanvas.keyReleased[2]) {
            this.scrollOffset = 0;
         }

         if(GameCanvas.onTouch) {
            if(!this.touchStarted) {
               this.touchStartOffset = this.scrollPosition;
               this.touchStarted = true;
            }

            // The drag moves the target by xTouch - yTouch from the position where the touch
            // began, clamped to 0..maxScroll.
            this.scrollOffset = this.touchStartOffset + (GameCanvas.xTouch - GameCanvas.yTouch);
            if(this.scrollOffset < 0) {
               this.scrollOffset = 0;
            }

            if(this.scrollOffset > this.maxScroll) {
               this.scrollOffset = this.maxScroll;
            }
         }

         if(GameCanvas.onClick) {
            // Ending the touch clears the drag base, so the next touch captures a fresh starting
            // position.
            this.touchStarted = false;
         }
      }

      if(this.mode == 0 && this.levels.size() > 0) {
         if(GameCanvas.inputKey[8]) {
            // The flag is cleared so one press moves the selection by one row instead of repeating
            // every frame.
            GameCanvas.inputKey[8] = false;
            ++this.selectedIndex;
            if(this.selectedIndex == this.levels.size()) {
               this.selectedIndex = 0;
            }

            this.itemNameScroll.offset = 0;
            this.detailScroll.offset = 0;
            // Rows are 50 px tall. With listHeight 200 and margin 10, index 5 gives 250 - 180 =
            // 70, which keeps the selected row at the bottom of the view.
            this.scrollOffset = this.selectedIndex * 50 - (GameCanvas.listHeight - margin * 2);
            // The upper clamp comes first, so a negative maxScroll from a short list still ends at
            // 0.
            if(this.scrollOffset > this.maxScroll) {
               this.scrollOffset = this.maxScroll;
            }

            if(this.scrollOffset < 0) {
               this.scrollOffset = 0;
            }

            // On the first or last row, including after wrapping, the drawn position jumps
            // straight to the target instead of animating across the whole list.
            if(this.selectedIndex == this.levels.size() - 1 || this.selectedIndex == 0) {
               this.scrollPosition = this.scrollOffset;
            }
         } else if(GameCanvas.inputKey[2]) {
            GameCanvas.inputKey[2] = false;
            --this.selectedIndex;
            if(this.selectedIndex < 0) {
               this.selectedIndex = this.levels.size() - 1;
            }

            this.itemNameScroll.offset = 0;
            this.detailScroll.offset = 0;
            this.scrollOffset = this.selectedIndex * 50 - (GameCanvas.listHeight - margin * 2);
            if(this.scrollOffset > this.maxScroll) {
               this.scrollOffset = this.maxScroll;
            }

            if(this.scrollOffset < 0) {
               this.scrollOffset = 0;
            }

            if(this.selectedIndex == this.levels.size() - 1 || this.selectedIndex == 0) {
               this.scrollPosition = this.scrollOffset;
            }
         }

         if(GameCanvas.onTouch) {
            if(!this.touchStarted) {
               this.touchStartOffset = this.scrollPosition;
               this.touchStarted = true;
            }

            this.scrollOffset = this.touchStartOffset + (GameCanvas.xTouch - GameCanvas.yTouch);
            if(this.scrollOffset > this.maxScroll) {
               this.scrollOffset = this.maxScroll;
            }

            if(this.scrollOffset < 0) {
               this.scrollOffset = 0;
            }
         }

         if(GameCanvas.onClick) {
            this.touchStarted = false;
            xDiff = GameCanvas.xTouch - GameCanvas.yTouch;
            if(GameCanvas.checkClick(0, margin, GameCanvas.wdith, GameCanvas.hieght - 2 * margin)) {
               // A movement of less than 10 counts as a tap. Larger values were drags that already
               // moved the scroll.
               if(Math.abs(xDiff) < 10) {
                  // Offset 70, yTouch 95 and margin 10 give (70 + 95 - 10) / 50 = row 3.
                  int clickIndex = (this.scrollOffset + GameCanvas.yTouch - margin) / 50;
                  // Tapping the row that is already selected runs the left button's action (play
                  // in mode 0), or the center one if there is no left button.
                  if(clickIndex == this.selectedIndex) {
                     if(this.leftButton == null) {
                        if(this.centerButton != null) {
                           this.centerButton.action.run();
                        }
                     } else {
                        this.leftButton.action.run();
                     }
                  }

                  this.selectedIndex = clickIndex;
                  if(this.selectedIndex < 0) {
                     this.selectedIndex = 0;
                  }

                  // Taps below the last row clamp to the last level instead of selecting past the
                  // list.
                  if(this.selectedIndex >= this.levels.size()) {
                     this.selectedIndex = this.levels.size() - 1;
                  }
               }
            }
         }
      }

   }

   @Override
   public final void paint(q g) {
      g.t(0, 0, GameCanvas.wdith, GameCanvas.hieght);
      BackgroundDrawer.draw(g);
      Background.draw(g);
      int x;
      int drawX;
      int y;
      if(this.mode == 0) {
         FontSet.title.drawText(g, Strings.levelSelectTitle(), GameCanvas.wdith / 2, 3, 3);
         g.w(0, 5 + margin);
         g.w(0, -this.scrollPosition);
         x = 0;

         // x is the row's vertical position in the scrolled content, advancing 50 px per level.
         for(int i = 0; i < this.levels.size(); ++i) {
            g.t(0, this.scrollPosition, GameCanvas.wdith, GameCanvas.hieght - margin * 2 - 5 + this.scrollPosition);
            if(i == this.selectedIndex) {
               g.u(16765440);
               g.l(0, x, GameCanvas.wdith, 49);
            }

            LevelData crntLev = (LevelData)this.levels.elementAt(i);
            v icon = crntLev.icon;
            if(icon != null) {
               g.d(icon, 4, x + 1, 0);
            }

            int nameWidth = FontSet.detail.measureWidth(crntLev.title);
            int descWidth = FontSet.detail.measureWidth(Strings.scoreLabel() + ": " + crntLev.summary);
            y = 0;
            drawX = 0;
            // Only the selected row advances its marquees. Other rows draw their text from the
            // start.
            if(i == this.selectedIndex) {
               if(nameWidth > GameCanvas.wdith - 30) {
                  // A 150 px name on a 176 px screen overflows by 4, so the name slides between 6
                  // and -5 px of shift.
                  advanceScroll(this.itemNameScroll, nameWidth - (GameCanvas.wdith - 30));
               }

               y = this.itemNameScroll.offset;
               if(descWidth > GameCanvas.wdith - 20) {
                  advanceScroll(this.detailScroll, descWidth - (GameCanvas.wdith - 20));
               }

               drawX = this.detailScroll.offset;
            }

            String name1 = crntLev.title;
            String detail = "Level: " + (int)crntLev.minValue + "+" + (int)crntLev.progress + "%";
            String desc = Strings.scoreLabel() + ": " + crntLev.summary;
            g.t(20, this.scrollPosition, GameCanvas.wdith, GameCanvas.hieght - margin * 2 - 5 + this.scrollPosition);
            FontSet.name.drawText(g, name1, 20 + y, x, 0);
            g.t(5, this.scrollPosition, GameCanvas.wdith, GameCanvas.hieght - margin * 2 - 5 + this.scrollPosition);
            FontSet.detail.drawText(g, detail, 7, x + 34, 0);
            g.t(0, this.scrollPosition, GameCanvas.wdith, GameCanvas.hieght - margin * 2 - 5 + this.scrollPosition);
            FontSet.detail.drawText(g, desc, 7 + drawX, x + 17, 0);
            g.d(iconImage, GameCanvas.wdith - 25, x + 16, 0);
            FontSet.name.drawText(g, String.valueOf(crntLev.badgeCount), GameCanvas.wdith - 30, x + 17, 1);
            x += 50;
         }
      }

      if(this.mode == 1) {
         g.w(0, -this.scrollPosition);
         int titleWidth = FontSet.detail.measureWidth(this.level.title);
         int subtitleWidth = FontSet.detail.measureWidth("( " + this.level.stageCount + " )");
         if(titleWidth > GameCanvas.wdith - 20) {
            // Scrolling starts when the text exceeds width - 20, but its range is measured against
            // width - 40, which gives 20 px more travel.
            advanceScroll(this.titleScroll, titleWidth - (GameCanvas.wdith - 40));
         }

         if(subtitleWidth > GameCanvas.wdith - 20) {
            advanceScroll(this.subtitleScroll, subtitleWidth - (GameCanvas.wdith - 40));
         }

         int titleOffset = this.titleScroll.offset;
         drawX = this.subtitleScroll.offset;
         if(titleWidth > GameCanvas.wdith - 20) {
            FontSet.name.drawText(g, this.level.title, titleOffset + 20, 15, 0);
         } else {
            FontSet.name.drawText(g, this.level.title, GameCanvas.wdith / 2 + 5, 15, 3);
         }

         if(subtitleWidth > GameCanvas.wdith - 20) {
            FontSet.name.drawText(g, "( " + this.level.stageCount + " )", drawX + 20, 35, 0);
         } else {
            FontSet.name.drawText(g, "( " + this.level.stageCount + " )", GameCanvas.wdith / 2, 35, 3);
         }

         if(this.level.icon != null) {
            int titleActualWidth = FontSet.name.measureWidth(this.level.title);
            if(titleWidth > GameCanvas.wdith - 20) {
               g.d(this.level.icon, titleOffset + 5, 17, 0);
            } else {
               // The icon sits 10 px left of the centered title, measured with the name font used
               // to draw it.
               g.d(this.level.icon, GameCanvas.wdith / 2 - titleActualWidth / 2 - 10, 17, 0);
            }
         }

         g.d(iconImage, GameCanvas.wdith / 2 - 20, 55, 0);
         FontSet.name.drawText(g, String.valueOf(this.level.badgeCount), GameCanvas.wdith / 2 + 2, 56, 0);
         String clearLabel = Strings.progressLabel() + ": " + this.level.clears + "/" + this.level.totalClears;
         String rangeLabel = Strings.rangeLabel() + ": " + this.level.rangeMin + Strings.rangeSeparator() + " - " + this.level.rangeMax + Strings.rangeSuffix();
         String progressLabel = "Level: " + (int)this.level.minValue + "+" + (int)this.level.progress + "%";
         String bestLabel = Strings.bestLabel() + ": " + this.level.bestValue;
         FontSet.detail.drawText(g, clearLabel, GameCanvas.wdith / 2, 75, 3);
         FontSet.detail.drawText(g, rangeLabel, GameCanvas.wdith / 2, 90, 3);
         FontSet.detail.drawText(g, progressLabel, GameCanvas.wdith / 2, 105, 3);
         g.u(0x17393E);
         g.l(GameCanvas.wdith / 2 - 54, 120, 110, 17);
         g.u(0x24496D);
         g.l(GameCanvas.wdith / 2 - 53, 121, 108, 15);
         // The fill is scaled to the 108 px inner bar, so progress 50 gives 54 px.
         int barWidth = 108 * this.level.progress / 100;
         g.u(0xFFDB49);
         g.l(GameCanvas.wdith / 2 - 53, 121, barWidth, 15);
         FontSet.name.drawText(g, this.level.solved + "/" + this.level.total, GameCanvas.wdith / 2 + 1, 120, 2);
         FontSet.detail.drawText(g, bestLabel, GameCanvas.wdith / 2, 140, 3);
         if(this.level.objectives.length == 0) {
            String emptyText = Strings.emptyHint();
            int maxWidth = GameCanvas.wdith - 50;
            String[] lines = FontSet.detail.wrapLines(emptyText, maxWidth);
            for(int i = 0; i < lines.length; ++i) {
               FontSet.name.drawText(g, lines[i], GameCanvas.wdith / 2, 185 + i * 15, 3);
            }
         } else {
            // A fresh zero array, so the formatted value is simply deadline minus current seconds.
            int[] remaining = new int[this.level.objectives.length];

            for(y = 0; y < this.level.objectives.length; ++y) {
               String objText;
               if(this.deadlines[y] != 0L) {
                  this.startTimes[y] = System.currentTimeMillis() / 1000L;
                  long deadline = this.deadlines[y];
                  // Once the deadline has passed, the clock is pinned to it and the deadline is
                  // zeroed. This frame formats 0, and later frames reuse that text.
                  if(this.startTimes[y] > deadline) {
                     this.startTimes[y] = deadline;
                     this.deadlines[y] = 0L;
                  }

                  long timeRemaining = this.startTimes[y] - deadline;
                  objText = MathUtil.formatTime((int)((long)remaining[y] - timeRemaining));
                  this.countdownTexts[y] = objText;
               } else {
                  objText = this.countdownTexts[y];
               }

               // Each objective takes 30 px: its name at 165, its countdown 15 px below.
               FontSet.name.drawText(g, this.level.objectives[y], GameCanvas.wdith / 2, 165 + y * 30, 3);
               FontSet.detail.drawText(g, Strings.timeLabel() + ": " + objText, GameCanvas.wdith / 2, 180 + y * 30, 3);
            }
         }
      }

      g.w(-g.r(), -g.s());
      super.paint(g);
   }

   @Override
   public final void onLeave() {
      Background.reset();
      // One extra easing step on leaving, moving the drawn position toward the target.
      this.animateScroll();
   }

   public final void setLevels(byte sortMode, Vector levels) {
      this.levels = levels;
      this.sortMode = sortMode;
      
      for(int i = 0; i < this.levels.size(); i++) {
          LevelData lvl = (LevelData) this.levels.elementAt(i);
          GameProgress.getInstance().registerLevel(lvl.id);
       }
      // Content height minus visible height. 10 levels, height 320, margin 10 and headerHeight 40
      // give 500 - 258 = 242. Short lists give a negative value, which update clamps to 0.
      this.maxScroll = this.levels.size() * 50 - (GameCanvas.hieght - (margin + headerHeight) - 12);
   }
}
