/*
 * Shows either a scrollable list of levels (type 0) or the details of one level (type 1), picked
 * by the constructor argument. For the list, setLevels supplies the entries and requests info for
 * each; tick moves the selection by keys or taps, and paint draws 50-pixel rows with the selected
 * one highlighted and its long texts bounced sideways. For the detail view, the level field must
 * be set before onEnter, which requests its info and builds the per-unlock countdown arrays that
 * paint updates. Both views share one scroll model: tick sets a target clamped to maxScroll,
 * applyScroll eases the drawn position towards it, and paint translates by the drawn position.
 */
package game2;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class LevelListScreen extends GameScreen
{

    /**
     * 0 selects the level list view and 1 the single level view; every branch in this class tests
     * for one of these two values.
     */
    private int screenType;
    private Slot titleScroller;
    private Slot nameScroller;
    private Slot subtitleScroller;
    private Slot levelSubtitleScroller;
    /**
     * Drawn scroll position captured when a touch drag starts; the drag offset is added to it, not
     * to the moving target.
     */
    private int savedScroll;
    private boolean dragging;
    public int selectedIndex;
    private int scrollOffset;
    /**
     * Position actually drawn, lagging behind scrollOffset, which is the target set by input.
     */
    private int scrollPos;
    /**
     * Sub-pixel remainder of the easing, kept in the range 0 to 15.
     */
    private int scrollFraction;
    private int scrollDelta;
    /**
     * Largest allowed target; setLevels can leave it negative, but onEnter clamps it to at least
     * 0.
     */
    private int maxScroll;
    Vector levels;
    public LevelInfo level;
    /**
     * Parallel to nowTimes and remainingTexts, one slot per unlock: the absolute unlock time in
     * epoch seconds, set to 0 once it has passed.
     */
    private long unlockTimes[];
    private long nowTimes[];
    private String remainingTexts[];
    public byte mode;
    public static LevelListScreen menuInstance;
    public static LevelListScreen levelInstance;
    public static boolean menuOpen;
    public static boolean levelOpen;

    public LevelListScreen(int type)
    {
        levels = new Vector();
        titleScroller = new Slot(0, 1);
        nameScroller = new Slot(0, 1);
        subtitleScroller = new Slot(0, 1);
        levelSubtitleScroller = new Slot(0, 1);
        savedScroll = 0;
        dragging = false;
        screenType = type;
    }

    // Moves the marquee offset one step and reverses direction at either end.
    private static Slot stepBounce(Slot slot, int limit)
    {
        // With a limit of 3 and a start at 0, the offset runs 0, -1, ..., -4, turns, climbs to 6,
        // turns again, so text shifts left far enough to show its hidden end.
        slot.x += slot.y;
        if(slot.y == -1 && Math.abs(slot.x) > limit)
            slot.y = -slot.y;
        if(slot.y == 1 && slot.x > 5)
            slot.y = -slot.y;
        return slot;
    }

    // Eases the drawn scroll position towards the target using 4-bit fixed point.
    @Override
    public final void applyScroll()
    {
        if(scrollPos != scrollOffset)
        {
            // Quarter of the remaining distance in 1/16 units. Example: target 100, drawn 0 gives
            // delta 400, so the position moves 25 with remainder 0; next call the distance is 75,
            // step 300, it moves 18 and keeps 12 for the following step.
            scrollDelta = (scrollOffset - scrollPos) << 2;
            int step = scrollFraction + scrollDelta;
            scrollPos += step >> 4;
            scrollFraction = step & 0xf;
        }
    }

    @Override
    public final void onEnter(GameScreen prevScreen)
    {
        super.onEnter(prevScreen);
        if(screenType == 0)
        {
            leftItem = new MenuItem(Strings.continueText(), new ContinueAction(this));
            rightItem = new MenuItem(Strings.backText(), new ShowDialogAction());
            menuItem = new MenuItem("Menu", new MenuAction(this));
        }
        if(screenType == 1)
        {
            // Dereferences level, so type 1 screens need level assigned before they are entered.
            GameClient.getInstance().requestLevelInfo(level.id);
            menuItem = new MenuItem("Menu", new SelectAction(this));
            rightItem = new MenuItem(Strings.backText(), new CancelAction());
        }
        if(screenType == 1)
        {
            nowTimes = new long[level.unlockSeconds.length];
            unlockTimes = new long[level.unlockSeconds.length];
            remainingTexts = new String[level.unlockSeconds.length];
            for(int i = 0; i < level.unlockSeconds.length; i++)
            {
                nowTimes[i] = System.currentTimeMillis();
                // Absolute unlock second; paint subtracts the current second from it to get the
                // countdown. paint reads these arrays by unlockNames length, so that array must be
                // no longer than unlockSeconds.
                unlockTimes[i] = System.currentTimeMillis() / 1000L + (long)level.unlockSeconds[i];
            }

            // Content height is 30 pixels per unlock plus 165 pixels of header and padding, minus
            // the visible height. Example: 3 unlocks, height 320, bottomMargin 40 gives 255 - 255
            // = 0, so no scrolling.
            maxScroll = 30 * level.unlockNames.length + 135 + 30 - (GameCanvas.hieght - bottomMargin - 25);
            if(maxScroll < 0)
                maxScroll = 0;
        } else
        {
            // The list view always reopens at the top with the first entry selected.
            selectedIndex = 0;
            scrollOffset = 0;
        }
    }

    @Override
    public final void tick()
    {
        super.tick();
        if(screenType == 1)
        {
            if(GameCanvas.keyReleased[8])
            {
                // The key at index 8 scrolls down 20 pixels per release, stopping at maxScroll;
                // index 2 jumps back to the top.
                scrollOffset += 20;
                if(scrollOffset > maxScroll)
                    scrollOffset = maxScroll;
            }
            if(GameCanvas.keyReleased[2])
                scrollOffset = 0;
            if(GameCanvas.onTouch)
            {
                if(!dragging)
                {
                    // Snapshot only on the first touch frame, so the offset follows the whole drag
                    // from where the drawn content was.
                    savedScroll = scrollPos;
                    dragging = true;
                }
                scrollOffset = savedScroll + (GameCanvas.xTouch - GameCanvas.yTouch);
                if(scrollOffset < 0)
                    scrollOffset = 0;
                if(scrollOffset > maxScroll)
                    scrollOffset = maxScroll;
            }
            // A click marks the end of the touch, so the next touch starts a fresh drag.
            if(GameCanvas.onClick)
                dragging = false;
        }
        if(screenType == 0 && levels.size() > 0)
        {
            boolean moved = true;
            if(GameCanvas.inputKey[8])
            {
                // Clearing the flag consumes the press so one press moves the selection by exactly
                // one row; the index wraps at both ends.
                GameCanvas.inputKey[8] = false;
                selectedIndex++;
                if(selectedIndex == levels.size())
                    selectedIndex = 0;
            } else
            if(GameCanvas.inputKey[2])
            {
                GameCanvas.inputKey[2] = false;
                selectedIndex--;
                if(selectedIndex < 0)
                    selectedIndex = levels.size() - 1;
            } else
            {
                moved = false;
            }
            if(moved)
            {
                // Restart both marquees so the newly selected row's text starts unshifted.
                nameScroller.x = 0;
                subtitleScroller.x = 0;
                // Places the selected row relative to the cursor's vertical position. The clamp to
                // 0 runs after the clamp to maxScroll, so a negative maxScroll from a short list
                // still yields 0.
                scrollOffset = selectedIndex * 50 - (GameCanvas.canvasCursorY - topMargin * 2);
                if(scrollOffset > maxScroll)
                    scrollOffset = maxScroll;
                if(scrollOffset < 0)
                    scrollOffset = 0;
                // After wrapping between first and last, the drawn position jumps straight to the
                // target instead of easing across the whole list.
                if(selectedIndex == levels.size() - 1 || selectedIndex == 0)
                    scrollPos = scrollOffset;
            }
            if(GameCanvas.onTouch)
            {
                if(!dragging)
                {
                    savedScroll = scrollPos;
                    dragging = true;
                }
                scrollOffset = savedScroll + (GameCanvas.xTouch - GameCanvas.yTouch);
                if(scrollOffset > maxScroll)
                    scrollOffset = maxScroll;
                if(scrollOffset < 0)
                    scrollOffset = 0;
            }
            if(GameCanvas.onClick)
            {
                dragging = false;
                int dragDist = GameCanvas.xTouch - GameCanvas.yTouch;
                // A release inside the list area with less than 10 pixels of drag counts as a tap
                // rather than the end of a scroll.
                if(GameCanvas.checkClick(0, topMargin, GameCanvas.wdith, (GameCanvas.hieght - topMargin) - topMargin) && Math.abs(dragDist) < 10)
                {
                    // Rows are 50 pixels tall. Example: scrollOffset 100, yTouch 130, topMargin 30
                    // gives 200 / 50 = row 4.
                    int clickedIndex = (scrollOffset + GameCanvas.yTouch - topMargin) / 50;
                    if(clickedIndex == selectedIndex)
                    {
                        // Tapping the row that is already selected runs the left action, or the
                        // menu action when there is no left item.
                        if(leftItem != null)
                            leftItem.action.run();
                        else
                        if(menuItem != null)
                            menuItem.action.run();
                    }
                    // The tapped row becomes selected, clamped into the list so a tap below the
                    // last row selects the last one.
                    selectedIndex = clickedIndex;
                    if(selectedIndex < 0)
                        selectedIndex = 0;
                    if(selectedIndex >= levels.size())
                        selectedIndex = levels.size() - 1;
                }
            }
        }
    }

    @Override
    public final void paint(Graphics g)
    {
        g.setClip(0, 0, GameCanvas.wdith, GameCanvas.hieght);
        Background.draw(g);
        EffectManager.draw(g);
        if(screenType == 0)
        {
            Fonts.titleFont.drawString(g, Strings.levelListTitle(), GameCanvas.wdith / 2, 3, 3);
            g.translate(0, topMargin + 5);
            // After this translate, content y equals list y, so each clip below starts at
            // scrollPos to stay over the visible window.
            g.translate(0, -scrollPos);
            int yPos = 0;
            for(int i = 0; i < levels.size(); i++)
            {
                g.setClip(0, scrollPos, GameCanvas.wdith, (GameCanvas.hieght - topMargin - topMargin) - 5 + scrollPos);
                if(i == selectedIndex)
                {
                    g.setColor(0xffd200);
                    // Highlight is 49 pixels tall in a 50-pixel row, leaving a one-pixel gap
                    // between rows.
                    g.fillRect(0, yPos, GameCanvas.wdith, 49);
                }
                LevelInfo lvl = (LevelInfo)levels.elementAt(i);
                if(lvl.icon != null)
                    g.drawImage(lvl.icon, 4, yPos + 1, 0);
                int nameWidth = Fonts.smallFont.stringWidth(lvl.name);
                // The label and info text built here are used only to measure width; the same text
                // is drawn from statsSubtitleText3.
                String statsLabel = Strings.infoLabel() + ": ";
                String statsText = statsLabel + lvl.info;
                int statsWidth = Fonts.smallFont.stringWidth(statsText);
                int nameOffset = 0;
                int statsOffset = 0;
                // Only the selected row advances and uses the marquees; other rows draw long text
                // unshifted and cut off by the clip.
                if(i == selectedIndex)
                {
                    if(nameWidth > GameCanvas.wdith - 30)
                        stepBounce(nameScroller, nameWidth - (GameCanvas.wdith - 30));
                    nameOffset = nameScroller.x;
                    if(statsWidth > GameCanvas.wdith - 20)
                        stepBounce(subtitleScroller, statsWidth - (GameCanvas.wdith - 20));
                    statsOffset = subtitleScroller.x;
                }
                String statsSubtitleText = lvl.name;
                String statsSubtitleText2 = "Level: " + (int)lvl.levelNumber + "+" + (int)lvl.levelPercent + "%";
                String statsSubtitleText3 = Strings.infoLabel() + ": " + lvl.info;
                // Clipping from x 20 keeps the shifted name from drawing over the row icon at x 4.
                g.setClip(20, scrollPos, GameCanvas.wdith, (GameCanvas.hieght - topMargin - topMargin) - 5 + scrollPos);
                Fonts.mainFont.drawString(g, statsSubtitleText, 20 + nameOffset, yPos, 0);
                g.setClip(5, scrollPos, GameCanvas.wdith, (GameCanvas.hieght - topMargin - topMargin) - 5 + scrollPos);
                Fonts.smallFont.drawString(g, statsSubtitleText2, 7, yPos + 34, 0);
                g.setClip(0, scrollPos, GameCanvas.wdith, (GameCanvas.hieght - topMargin - topMargin) - 5 + scrollPos);
                Fonts.smallFont.drawString(g, statsSubtitleText3, 7 + statsOffset, yPos + 17, 0);
                g.drawImage(iconImage, GameCanvas.wdith - 25, yPos + 16, 0);
                Fonts.mainFont.drawString(g, String.valueOf(lvl.points), GameCanvas.wdith - 30, yPos + 17, 1);
                yPos += 50;
            }

        }
        if(screenType == 1)
        {
            g.translate(0, -scrollPos);
            int titleWidth = Fonts.smallFont.stringWidth(level.name);
            int subTitleWidth = Fonts.smallFont.stringWidth("( " + level.subtitle + " )");
            // Scrolling starts when the text exceeds the width minus 20, but the bounce limit uses
            // the width minus 40, so the end of the text travels 20 pixels further in.
            if(titleWidth > GameCanvas.wdith - 20)
                stepBounce(titleScroller, titleWidth - (GameCanvas.wdith - 40));
            if(subTitleWidth > GameCanvas.wdith - 20)
                stepBounce(levelSubtitleScroller, subTitleWidth - (GameCanvas.wdith - 40));
            int titleOffset = titleScroller.x;
            int subTitleOffset = levelSubtitleScroller.x;
            if(titleWidth > GameCanvas.wdith - 20)
                Fonts.mainFont.drawString(g, level.name, 20 + titleOffset, 15, 0);
            else
                Fonts.mainFont.drawString(g, level.name, GameCanvas.wdith / 2 + 5, 15, 3);
            if(subTitleWidth > GameCanvas.wdith - 20)
                Fonts.mainFont.drawString(g, "( " + level.subtitle + " )", 20 + subTitleOffset, 35, 0);
            else
                Fonts.mainFont.drawString(g, "( " + level.subtitle + " )", GameCanvas.wdith / 2, 35, 3);
            if(level.icon != null)
                if(titleWidth > GameCanvas.wdith - 20)
                    g.drawImage(level.icon, 5 + titleOffset, 17, 0);
                else
                    g.drawImage(level.icon, GameCanvas.wdith / 2 - Fonts.mainFont.stringWidth(level.name) / 2 - 10, 17, 0);
            g.drawImage(iconImage, GameCanvas.wdith / 2 - 20, 55, 0);
            Fonts.mainFont.drawString(g, String.valueOf(level.points), GameCanvas.wdith / 2 + 2, 56, 0);
            String typeLabel = Strings.typeLabel();
            String typeText = typeLabel + ": " + level.count + "/" + level.maxCount;
            String gapLabel = Strings.rangeLabel();
            String gapText = gapLabel + ": " + level.rangeMin + Strings.rangeStartSuffix() + " - " + level.rangeMax + Strings.rangeEndSuffix();
            String levelText = "Level: " + (int)level.levelNumber + "+" + (int)level.levelPercent + "%";
            String reqLabel = Strings.requirementLabel();
            String reqText = reqLabel + ": " + level.requirement;
            Fonts.smallFont.drawString(g, typeText, GameCanvas.wdith / 2, 75, 3);
            Fonts.smallFont.drawString(g, gapText, GameCanvas.wdith / 2, 90, 3);
            Fonts.smallFont.drawString(g, levelText, GameCanvas.wdith / 2, 105, 3);
            g.setColor(0x17393e);
            g.fillRect(GameCanvas.wdith / 2 - 54, 120, 110, 17);
            g.setColor(0x24496d);
            g.fillRect((GameCanvas.wdith / 2 - 54) + 1, 120 + 1, 108, 15);
            // Fill width scales the 108-pixel inner bar by the percent. Example: 50 percent gives
            // 54 pixels.
            int levelBar = (108 * level.levelPercent) / 100;
            g.setColor(0xffdb49);
            g.fillRect((GameCanvas.wdith / 2 - 54) + 1, 120 + 1, levelBar, 15);
            Fonts.mainFont.drawString(g, level.progress + "/" + level.progressMax, GameCanvas.wdith / 2 + 1, 120, 2);
            Fonts.smallFont.drawString(g, reqText, GameCanvas.wdith / 2, 140, 3);
            if(level.unlockNames.length == 0)
            {
                String noUnlocks = Strings.noUnlocksText();
                String unlockLines[] = Fonts.smallFont.wrapText(noUnlocks, GameCanvas.wdith - 50);
                for(int i = 0; i < unlockLines.length; i++)
                    Fonts.mainFont.drawString(g, unlockLines[i], GameCanvas.wdith / 2, 185 + i * 15, 3);

            }
            else
            {
                // New zeroed array each frame, so the value below is just the unlock second minus
                // the current second. Example: unlock 90 seconds away gives 90.
                int remainingTimes[] = new int[level.unlockNames.length];
                for(int i = 0; i < level.unlockNames.length; i++)
                {
                    if(unlockTimes[i] != 0)
                    {
                        nowTimes[i] = System.currentTimeMillis() / 1000L;
                        long timeDelta = nowTimes[i] - unlockTimes[i];
                        // Once the unlock time has passed, the entry shows zero and its slot is
                        // set to 0, so later frames skip the update and keep the last text.
                        if(nowTimes[i] > unlockTimes[i])
                        {
                            unlockTimes[i] = 0;
                            timeDelta = 0;
                        }
                        remainingTimes[i] = (int)((long)remainingTimes[i] - timeDelta);
                        remainingTexts[i] = MathUtil.formatTime(remainingTimes[i]);
                    }
                    Fonts.mainFont.drawString(g, level.unlockNames[i], GameCanvas.wdith / 2, 165 + i * 30, 3);
                    String unlockLabel = Strings.remainingTimeLabel();
                    String unlockText = unlockLabel + ": " + remainingTexts[i];
                    Fonts.smallFont.drawString(g, unlockText, GameCanvas.wdith / 2, 180 + i * 30, 3);
                }

            }
        }
        // Undoes all translation so the base class paints at screen coordinates.
        g.translate(-g.getTranslateX(), -g.getTranslateY());
        super.paint(g);
    }

    @Override
    public final void onHide()
    {
        // Advances the effects and takes one easing step of the scroll position.
        EffectManager.update();
        applyScroll();
    }

    public final void setLevels(byte index, Vector list)
    {
        levels = list;
        mode = index;
        // Requests fresh info for every listed level so the rows can be filled when it arrives.
        for(byte i = 0; i < levels.size(); i++)
            GameClient.getInstance().requestLevelInfo(((LevelInfo)levels.elementAt(i)).id);

        // Not clamped here: a list shorter than the screen gives a negative value. Example: 4
        // rows, height 320, margins 70 gives 200 - 238 = -38, and tick's clamp order turns the
        // target into 0.
        maxScroll = levels.size() * 50 - (GameCanvas.hieght - (topMargin + bottomMargin) - 12);
    }

}
