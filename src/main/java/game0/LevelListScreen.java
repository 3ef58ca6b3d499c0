/*
 * Shows either a scrolling list of levels (kind 0) or one level's detail page with player
 * countdowns (kind 1). show sets up the commands and scroll limit for the chosen kind, and
 * setLevels fills the list and sets its limit. update turns key presses and touch drags into a
 * scrollTarget and a selection, tick eases scrollOffset toward that target, and paint draws the
 * page shifted by scrollOffset. Long texts move back and forth as marquees, advanced once per
 * paint by bounceScroll. For kind 1, level must be set before show, which sizes the countdown
 * arrays that paint reads.
 */
package game0;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class LevelListScreen extends BaseScreen
{
  public static LevelListScreen activeScreen;
  public static LevelListScreen pendingScreen;
  public static boolean loaded;
  public static boolean dirty;
  /**
   * Row index in the list view; a tap clamps it to 0..levels.size()-1 and key steps wrap it.
   */
  public int selectedIndex;

  /**
   * Pixel offset that scrolling eases toward; update keeps it within 0..maxScroll, or at 0 when
   * maxScroll is negative.
   */
  private int scrollTarget;

  /**
   * Offset paint applies; only animateScroll and the first/last-row snap in update change it.
   */
  private int scrollOffset;

  /**
   * Carried fraction of a pixel, in sixteenths, between animateScroll steps.
   */
  private int scrollRemainder;

  private int scrollDelta;

  /**
   * Largest scrollTarget; show computes it for the detail view and setLevels for the list view.
   */
  private int maxScroll;

  public Level level;
  /**
   * Per-player deadline in seconds since the epoch, set to 0 once it has passed.
   */
  private long[] lastTimes;
  private long[] currentTimes;
  private String[] timeTexts;
  public byte mode;
  Vector levels;
  /**
   * Marquee states: x is the pixel shift, y the step bounceScroll adds on each call and flips at
   * the ends.
   */
  private Rect nameScroll;
  private Rect itemNameScroll;
  private Rect infoScroll;
  private Rect titleScroll;
  /**
   * scrollOffset captured when a drag starts, so the drag distance is measured from a fixed point.
   */
  private int touchStartOffset;
  private boolean touchActive;
  /**
   * 0 selects the level list, 1 the single-level detail view.
   */
  private int kind;

  public LevelListScreen(int kind)
  {
    this.levels = new Vector();
    this.nameScroll = new Rect(0, 1);
    this.itemNameScroll = new Rect(0, 1);
    this.infoScroll = new Rect(0, 1);
    this.titleScroll = new Rect(0, 1);

    this.touchStartOffset = 0;
    this.touchActive = false;
    this.kind = kind;
  }

  // Moves a marquee offset one step, turning around at the far end and just past the start.
  private static Rect bounceScroll(Rect scroll, int limit) {
    // With limit 3 and x 0, y 1: x climbs to 6 and turns, falls to -4 where |x| exceeds 3, then
    // climbs again.
    scroll.x += scroll.y;
    if ((scroll.y == -1) && (Math.abs(scroll.x) > limit))
      scroll.y = (-scroll.y);
    if ((scroll.y == 1) && (scroll.x > 5))
      scroll.y = (-scroll.y);
    return scroll;
  }

  // Eases the scroll offset toward the target, keeping the fractional part in scrollRemainder.
  @Override
  public final void animateScroll()
  {
    if (this.scrollOffset != this.scrollTarget) {
      // The gap times 4 goes into the remainder and its sixteenths move the offset, so each call
      // covers about a quarter of the gap: from 0 toward 100 the offset goes to 25, then 75
      // becomes 300, moving 18 to 43 with 12 carried.
      this.scrollRemainder += (this.scrollDelta = this.scrollTarget - this.scrollOffset << 2);
      this.scrollOffset += this.scrollRemainder >> 4;
      // Keeping the low four bits as a 0..15 carry floors negative gaps as well, so the offset
      // still reaches the target one pixel at a time.
      this.scrollRemainder &= 15;
    }
  }
  @Override
  public final void show(BaseScreen previous) {
    super.show(previous);
    if (this.kind == 0) {
      this.rightCommand = new MenuItem2(Strings.backLabel(), new ActionEnter(this));
      this.centerCommand = new MenuItem2(Strings.helpLabel(), new PendingDialogAction());
      this.leftCommand = new MenuItem2("Menu", new MenuListener(this));
    }
    if (this.kind == 1) {
      // The detail view requests only its own level's clan icon.
      ChatManager.getInstance().requestClanIcon(this.level.id);
      this.leftCommand = new MenuItem2("Menu", new SelectListener(this));
      this.centerCommand = new MenuItem2(Strings.helpLabel(), new BackListener());
    }
    if (this.kind == 1)
    {
      // These arrays are sized by timers but paint indexes them by player, so timers needs at
      // least as many entries as players.
      this.currentTimes = new long[this.level.timers.length];
      this.lastTimes = new long[this.level.timers.length];
      this.timeTexts = new String[this.level.timers.length];
      for (int i = 0; i < this.level.timers.length; i++) {
        this.currentTimes[i] = System.currentTimeMillis();
        this.lastTimes[i] = (System.currentTimeMillis() / 1000L + this.level.timers[i]);
      }

      // Content is 165 px of header plus 30 px per player; 4 players, screenHeight 320 and
      // barHeight 20 give 285 - 275 = 10, and a negative result becomes 0.
      if ((this.maxScroll = this.level.players.length * 30 + 165 - (GameCanvas.screenHeight - barHeight - 25)) < 0)
      {
        this.maxScroll = 0;
      }
      // Returning here keeps the detail view's scroll position; only the list view resets
      // selection and target.
      return;
    }
    this.selectedIndex = 0;
    // Only the target is reset, so the list glides back to the top instead of jumping.
    this.scrollTarget = 0;
  }

  @Override
  public final void update()
  {
    super.update();
    if (this.kind == 1) {
      // Holding key 8 scrolls down 20 px per update; key 2 sends the target back to the top.
      if (GameCanvas.keysHeld[8]) {
        this.scrollTarget += 20;
        if (this.scrollTarget > this.maxScroll) {
          this.scrollTarget = this.maxScroll;
        }
      }
      if (GameCanvas.keysHeld[2]) {
        this.scrollTarget = 0;
      }
      if (GameCanvas.onTouch) {
        if (!this.touchActive) {
          this.touchStartOffset = this.scrollOffset;
          this.touchActive = true;
        }
        // Dragging up (yTouch above pressY) moves the target down by the drag distance from the
        // start offset.
        this.scrollTarget = (this.touchStartOffset + (GameCanvas.pressY - GameCanvas.yTouch));
        if (this.scrollTarget < 0) {
          this.scrollTarget = 0;
        }
        if (this.scrollTarget > this.maxScroll) {
          this.scrollTarget = this.maxScroll;
        }
      }
      // Releasing ends the drag so the next touch records a fresh start offset.
      if (GameCanvas.onClick) {
        this.touchActive = false;
      }
    }
    if ((this.kind == 0) && (this.levels.size() > 0)) {
      // Clearing the flag makes one press move the selection by exactly one row.
      if (GameCanvas.inputKey[8]) {
        GameCanvas.inputKey[8] = false;
        this.selectedIndex += 1;
        if (this.selectedIndex == this.levels.size()) {
          this.selectedIndex = 0;
        }
        this.itemNameScroll.x = 0;
        this.infoScroll.x = 0;
        // Places the selected row near the bottom: with screenHeight 320 and lineHeight 20, row 8
        // gives 400 - 280 = 120, row 5 gives -30 and clamps to 0.
        this.scrollTarget = (this.selectedIndex * 50 - (GameCanvas.screenHeight - lineHeight * 2));
        if (this.scrollTarget > this.maxScroll) {
          this.scrollTarget = this.maxScroll;
        }
        // The zero check comes after the maxScroll cap, so a negative maxScroll from a short list
        // still leaves the target at 0.
        if (this.scrollTarget < 0) {
          this.scrollTarget = 0;
        }
        // Landing on the first or last row snaps the offset, so a wrap-around jumps instead of
        // sliding through the whole list.
        if ((this.selectedIndex == this.levels.size() - 1) || (this.selectedIndex == 0)) {
          this.scrollOffset = this.scrollTarget;
        }
      } else if (GameCanvas.inputKey[2]) {
        GameCanvas.inputKey[2] = false;
        this.selectedIndex -= 1;
        if (this.selectedIndex < 0) {
          this.selectedIndex = (this.levels.size() - 1);
        }
        this.itemNameScroll.x = 0;
        this.infoScroll.x = 0;
        this.scrollTarget = (this.selectedIndex * 50 - (GameCanvas.screenHeight - lineHeight * 2));
        if (this.scrollTarget > this.maxScroll) {
          this.scrollTarget = this.maxScroll;
        }
        if (this.scrollTarget < 0) {
          this.scrollTarget = 0;
        }
        if ((this.selectedIndex == this.levels.size() - 1) || (this.selectedIndex == 0)) {
          this.scrollOffset = this.scrollTarget;
        }
      }
      if (GameCanvas.onTouch) {
        if (!this.touchActive) {
          this.touchStartOffset = this.scrollOffset;
          this.touchActive = true;
        }
        this.scrollTarget = (this.touchStartOffset + (GameCanvas.pressY - GameCanvas.yTouch));
        if (this.scrollTarget > this.maxScroll) {
          this.scrollTarget = this.maxScroll;
        }
        if (this.scrollTarget < 0) {
          this.scrollTarget = 0;
        }
      }
      if (GameCanvas.onClick) {
        this.touchActive = false;
        int drag = GameCanvas.pressY - GameCanvas.yTouch;
        // A release counts as a tap only inside the list area and after moving under 10 px.
        if ((GameCanvas.checkClick(0, lineHeight, GameCanvas.screenWidth, GameCanvas.screenHeight - lineHeight * 2)) && (Math.abs(drag) < 10)) {
          // Rows are 50 px tall from lineHeight down: scrollTarget 120, yTouch 70 and lineHeight
          // 20 give 170 / 50 = row 3.
          int row = (this.scrollTarget + GameCanvas.yTouch - lineHeight) / 50;
          // Tapping the already selected row triggers the screen's action.
          if (row == this.selectedIndex) {
            // The right command takes precedence; the left one runs only when no right command is
            // set.
            if (this.rightCommand == null)
            {
              if (this.leftCommand != null) this.leftCommand.action.run(); 
            }
            else {
              this.rightCommand.action.run();
            }
          }
          this.selectedIndex = row;
          if (this.selectedIndex < 0) {
            this.selectedIndex = 0;
          }
          if (this.selectedIndex >= this.levels.size()) {
            this.selectedIndex = (this.levels.size() - 1);
          }
        }
      }
    }
  }
  @Override
  public final void paint(Graphics graphics) {
    // Full clip first so both backgrounds cover the whole screen.
    graphics.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);

    Background.draw(graphics);
    Background2.draw(graphics);
    if (this.kind == 0) {
      Fonts.titleFont.drawString(graphics, Strings.levelListTitle(), GameCanvas.screenWidth / 2, 3, Fonts.CENTER_OUTLINE);
      int rowY = 0;

      // Rows start below the title and rise by scrollOffset; clips below use scrollOffset as their
      // top so it stays under the title on screen.
      graphics.translate(0, lineHeight + 5);
      graphics.translate(0, -this.scrollOffset);

      int i = 0;
      while (i < this.levels.size())
      {
        graphics.setClip(0, this.scrollOffset, GameCanvas.screenWidth, GameCanvas.screenHeight - lineHeight * 2 - 5 + this.scrollOffset);
        if (i == this.selectedIndex) {
          graphics.setColor(16765440);
          // The highlight is 49 px, leaving a 1 px gap to the next 50 px row.
          graphics.fillRect(0, rowY, GameCanvas.screenWidth, 49);
        }
        Level item = (Level)this.levels.elementAt(i);
        int nameShift;
        if (item.image != null) {
          graphics.drawImage(item.image, 4, rowY + 1, 0);
        }
        int nameWidth = Fonts.infoFont.stringWidth(item.name);
        int authorWidth = Fonts.infoFont.stringWidth(Strings.authorLabel() + ": " + item.author);
        int shift;
        // Only the selected row runs its marquees, and only for text wider than the row.
        if (i == this.selectedIndex) {
          if (nameWidth > GameCanvas.screenWidth - 30) {
            shift = nameWidth - (GameCanvas.screenWidth - 30);
            bounceScroll(this.itemNameScroll, shift);
          }
          nameShift = this.itemNameScroll.x;
          if (authorWidth > GameCanvas.screenWidth - 20) {
            shift = authorWidth - (GameCanvas.screenWidth - 20);
            bounceScroll(this.infoScroll, shift);
          }
          shift = this.infoScroll.x;
        } else {
          nameShift = 0;
          shift = 0;
        }

        String nameText = item.name;
        String levelText = "Level: " + item.minLevel + "+" + item.progress + "%";
        String authorText = Strings.authorLabel() + ": " + item.author;

        // The name is clipped from x 20 so it never scrolls over the level image at the left.
        graphics.setClip(20, this.scrollOffset, GameCanvas.screenWidth, GameCanvas.screenHeight - lineHeight * 2 - 5 + this.scrollOffset);
        Fonts.nameFont.drawString(graphics, nameText, 20 + nameShift, rowY, Fonts.LEFT);

        graphics.setClip(5, this.scrollOffset, GameCanvas.screenWidth, GameCanvas.screenHeight - lineHeight * 2 - 5 + this.scrollOffset);
        Fonts.infoFont.drawString(graphics, levelText, 7, rowY + 34, Fonts.LEFT);

        graphics.setClip(0, this.scrollOffset, GameCanvas.screenWidth, GameCanvas.screenHeight - lineHeight * 2 - 5 + this.scrollOffset);
        Fonts.infoFont.drawString(graphics, authorText, 7 + shift, rowY + 17, Fonts.LEFT);

        graphics.drawImage(GameScreen.arrowMenuIcon, GameCanvas.screenWidth - 25, rowY + 16, 0);
        Fonts.nameFont.drawString(graphics, String.valueOf(item.count), GameCanvas.screenWidth - 30, rowY + 17, Fonts.RIGHT);

        // The 50 px pitch matches update's hit test and setLevels' limit.
        rowY += 50;

        i++;
      }

    }

    if (this.kind == 1) {
      graphics.translate(0, -this.scrollOffset);
      int nameWidth = Fonts.infoFont.stringWidth(this.level.name);
      int tagWidth = Fonts.infoFont.stringWidth("( " + this.level.tag + " )");
      // Name and tag scroll when wider than screenWidth - 20; otherwise they are centred.
      if (nameWidth > GameCanvas.screenWidth - 20) {
        bounceScroll(this.nameScroll, nameWidth - (GameCanvas.screenWidth - 40));
      }
      if (tagWidth > GameCanvas.screenWidth - 20) {
        bounceScroll(this.titleScroll, tagWidth - (GameCanvas.screenWidth - 40));
      }
      int nameShift = this.nameScroll.x;
      int tagShift = this.titleScroll.x;
      if (nameWidth > GameCanvas.screenWidth - 20)
        Fonts.nameFont.drawString(graphics, this.level.name, 20 + nameShift, 15, Fonts.LEFT);
      else {
        Fonts.nameFont.drawString(graphics, this.level.name, GameCanvas.screenWidth / 2 + 5, 15, Fonts.CENTER_OUTLINE);
      }
      if (tagWidth > GameCanvas.screenWidth - 20)
        Fonts.nameFont.drawString(graphics, "( " + this.level.tag + " )", 20 + tagShift, 35, Fonts.LEFT);
      else {
        Fonts.nameFont.drawString(graphics, "( " + this.level.tag + " )", GameCanvas.screenWidth / 2, 35, Fonts.CENTER_OUTLINE);
      }
      if (this.level.image != null) {
        int drawnNameWidth = Fonts.nameFont.stringWidth(this.level.name);
        if (nameWidth > GameCanvas.screenWidth - 20)
          graphics.drawImage(this.level.image, nameShift + 5, 17, 0);
        else {
          // When the name is centred, the image sits 10 px left of its left edge.
          graphics.drawImage(this.level.image, GameCanvas.screenWidth / 2 - drawnNameWidth / 2 - 10, 17, 0);
        }
      }
      graphics.drawImage(GameScreen.arrowMenuIcon, GameCanvas.screenWidth / 2 - 20, 55, 0);
      Fonts.nameFont.drawString(graphics, String.valueOf(this.level.count), GameCanvas.screenWidth / 2 + 2, 56, Fonts.LEFT);
      String progressText = Strings.progressLabel() + ": " + this.level.solved + "/" + this.level.total;
      String bestText = Strings.bestLabel() + ": " + this.level.minScore + Strings.separatorText() + " - " + this.level.maxScore + Strings.closingText();
      String levelText = "Level: " + this.level.minLevel + "+" + this.level.progress + "%";
      String recordText = Strings.recordLabel() + ": " + this.level.rating;
      Fonts.infoFont.drawString(graphics, progressText, GameCanvas.screenWidth / 2, 75, Fonts.CENTER_OUTLINE);
      Fonts.infoFont.drawString(graphics, bestText, GameCanvas.screenWidth / 2, 90, Fonts.CENTER_OUTLINE);
      Fonts.infoFont.drawString(graphics, levelText, GameCanvas.screenWidth / 2, 105, Fonts.CENTER_OUTLINE);
      graphics.setColor(1521982);
      graphics.fillRect(GameCanvas.screenWidth / 2 - 54, 120, 110, 17);
      graphics.setColor(2378093);
      graphics.fillRect(GameCanvas.screenWidth / 2 - 53, 121, 108, 15);
      graphics.setColor(16767817);
      // Fill scales progress over the 108 px inner width, so 50 gives 54 px.
      int barWidth = this.level.progress * 108 / 100;
      graphics.fillRect(GameCanvas.screenWidth / 2 - 53, 121, barWidth, 15);
      Fonts.nameFont.drawString(graphics, this.level.joined + "/" + this.level.capacity, GameCanvas.screenWidth / 2 + 1, 120, Fonts.CENTER);
      Fonts.infoFont.drawString(graphics, recordText, GameCanvas.screenWidth / 2, 140, Fonts.CENTER_OUTLINE);
      if (this.level.players.length == 0) {
        String emptyText = Strings.emptyMessage();
        // Without players the empty message is wrapped to screenWidth - 50 and drawn in 15 px
        // lines.
        String[] lines = Fonts.infoFont.splitLines(emptyText, GameCanvas.screenWidth - 50);
        for (int i = 0; i < lines.length; i++)
          Fonts.nameFont.drawString(graphics, lines[i], GameCanvas.screenWidth / 2, i * 15 + 185, Fonts.CENTER_OUTLINE);
      }
      else {
        // Starts at 0 on each paint, so remaining becomes deadline minus now.
        int[] remaining = new int[this.level.players.length];
        for (int i = 0; i < this.level.players.length; i++) {
          if (this.lastTimes[i] != 0L) {
            this.currentTimes[i] = (System.currentTimeMillis() / 1000L);
            // Negative while the deadline is ahead: deadline 1000 and now 940 give -60, so
            // remaining is 60.
            long overdue = this.currentTimes[i] - this.lastTimes[i];
            // Once now passes the deadline the entry shows 0; lastTimes is then 0, so the text is
            // no longer updated.
            if (this.currentTimes[i] > this.lastTimes[i]) {
              this.lastTimes[i] = 0L;
              overdue = 0L;
            }
            remaining[i] = ((int)(remaining[i] - overdue));
            this.timeTexts[i] = GameUtil.formatTime(remaining[i]);
          }
          // Rows are 30 px apart from y 165, the same spacing show uses for maxScroll.
          Fonts.nameFont.drawString(graphics, this.level.players[i], GameCanvas.screenWidth / 2, i * 30 + 165, Fonts.CENTER_OUTLINE);
          Fonts.infoFont.drawString(graphics, Strings.timeLabel() + ": " + this.timeTexts[i], GameCanvas.screenWidth / 2, i * 30 + 180, Fonts.CENTER_OUTLINE);
        }
      }
    }

    // Removes all translation so super.paint draws in screen coordinates.
    graphics.translate(-graphics.getTranslateX(), -graphics.getTranslateY());
    super.paint(graphics);
  }
  @Override
  public final void tick() {
    Background2.reset();
    // The scroll easing advances once per tick.
    animateScroll();
  }
  public final void setLevels(byte newMode, Vector newLevels) {
    this.levels = newLevels;
    this.mode = newMode;
    for (int i = 0; i < this.levels.size(); i++) {
      Level item = (Level)this.levels.elementAt(i);
      ChatManager.getInstance().requestClanIcon(item.id);
    }
    // Not clamped here: 3 levels, screenHeight 320, lineHeight 20 and barHeight 20 give 150 - 268
    // = -118, and update's clamp order then holds the target at 0.
    this.maxScroll = (this.levels.size() * 50 - (GameCanvas.screenHeight - (lineHeight + barHeight) - 12));
  }
}
